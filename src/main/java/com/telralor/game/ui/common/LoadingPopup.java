/*
 * Shows a full-screen, non-focusable overlay with a tip text while data loads. Both constructors
 * inflate the same layout and put the text into its text view, given either as a string resource
 * ID or as a literal string. showAt then shows the window centered over the given view's window,
 * or dismisses it if it is showing.
 */
package com.telralor.game.ui.common;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telralor.game.esports.R;

// 用于加载数据时显示进度条.
public class LoadingPopup {
	private PopupWindow popup = null;

	private View view = null;

	/**
	 * @param tips
	 *            提示信息字符串资源ID.
	 */
	public LoadingPopup(Context context, int tips) {
		String strTip = context.getResources().getString(tips);

		view = View.inflate(context, R.layout.loading_popupwindow, null);
		TextView txvText = (TextView) view.findViewById(R.id.loading_popwnd_overlay_text);
		txvText.setText(strTip);
		popup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
		popup.setContentView(view);
	}

	public LoadingPopup(Context context, String tips) {
		view = View.inflate(context, R.layout.loading_popupwindow, null);
		TextView txvText = (TextView) view.findViewById(R.id.loading_popwnd_overlay_text);
		txvText.setText(tips);
		popup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
		popup.setContentView(view);
	}

	/**
	 * Hiding when the popup is not showing does nothing, so repeated hide calls are harmless.
	 */
	public void showAt(View view, boolean show){
		if (show) {
			popup.showAtLocation(view, Gravity.CENTER, 0, 0);
		} else if (popup.isShowing()) {
			popup.dismiss();
		}
	}
}
