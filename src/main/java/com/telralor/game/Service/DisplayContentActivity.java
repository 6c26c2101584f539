/*
 * Shows the title and content of a push message in a NoticePopup over an empty, full-screen,
 * centred root layout. The activity reads both strings from its launch intent and closes itself
 * when the popup is closed.
 */
package com.telralor.game.Service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telralor.game.ui.common.BaseDialog;
import com.telralor.game.ui.common.NoticePopup;

/*
 * 用户单击到通知消息后，打开该界面，并显示相应信息
 */
public class DisplayContentActivity extends Activity {
	
	/**
	 * PushClickHandle keeps its own private copies of these two key strings, so the values must
	 * stay identical in both classes.
	 */
	public static final String TITLE_KEY = "Title_Key";
	public static final String CONTENT_KEY = "Content_Key";
	
	ViewGroup contentView;

	
	@Override
	protected void onCreate(Bundle sis) {
		super.onCreate(sis);
		
		initView();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// The popup is shown once the window first gains focus, not in onCreate, so the root view
		// is already attached when the popup is placed on it. The null check stops later focus
		// changes from opening a second popup.
		if (dialog == null) {
			showDialog();
		}
	}
	
	NoticePopup dialog;
	
	private void initView() {
		contentView = createRootLayout(this, false);
		setContentView(contentView);
	}
	
	public LinearLayout createRootLayout(Context context, boolean hasBackgroundColor) {
		LinearLayout.LayoutParams rootParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout rootLayout = new LinearLayout(context);
		rootLayout.setLayoutParams(rootParam);
		rootLayout.setGravity(Gravity.CENTER);
		if (hasBackgroundColor) {
			rootLayout.setBackgroundColor(Color.WHITE);
		}
		return rootLayout;
	}


	private void showDialog( ) {	
		Intent intent = getIntent();
		String title = intent.getStringExtra(TITLE_KEY);
		if (title == null) {
			title = "";
		}
		
		String content = intent.getStringExtra(CONTENT_KEY);
		if (content == null) {
			// A missing content extra falls back to a fixed error text, while a missing title
			// becomes an empty string.
			content = "出错了!";
		}
		
		dialog = new NoticePopup(this, title, content, "");
		dialog.setCloseListener(new BaseDialog.CloseListener() {
			@Override
			public void onClose(BaseDialog.CloseType flag) {
				// Any close type is treated as going back, which by default finishes this
				// activity.
				onBackPressed();
			}				
		});
		dialog.show(contentView);
	}
	
	private Runnable showDialogTask = new Runnable() {
			public void run() {
				showDialog();
			}
	};
	
}
