/*
 * Shows a one-button notice dialog with an optional title, a message and an optional alert line;
 * it reports nothing back, and both the OK button and the close button only dismiss it.
 */
package com.telralor.game.ui.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telralor.game.esports.R;

public class NoticePopup extends BaseDialog {

	private Button okButton;
	private String title = "";
	private String message = "";
	private String alertMessage = "";
	private String okText = "";
	
	public NoticePopup(Context context, String title, String message, String msgAlert) {
		super(context);
		this.title = title;
		this.message = message;
		this.alertMessage = msgAlert;
	}
	
	/**
	 * Null is ignored; the text is only read in createView, so it must be set before the view is
	 * built.
	 */
	public void setOkText(String text) {
		if (text != null) {
			this.okText = text;
		}
	}
	
	/**
	 * Convenience that builds a popup with the layout's OK label and shows it against parent in
	 * one call.
	 */
	public static void show(Context context, View parent, String title, String message, String msgAlert ) {
		NoticePopup popup = new NoticePopup(context, title, message, msgAlert);
		popup.show(parent);
	}
	
	@Override
	protected View createView(LayoutInflater inflater) {
		enableCancel();
		View result = inflater.inflate(R.layout.platform_noticewnd, null,false);
		
		TextView titleTextView = (TextView) result.findViewById(R.id.confirm_title);
		// A null or empty title hides the title view rather than leaving a blank line.
		if (this.title == null || this.title.length() == 0) {
			titleTextView.setVisibility(View.GONE);
		} else {
			titleTextView.setText(this.title);
		}
		
		TextView confirmTip = (TextView) result.findViewById(R.id.confirm_tip);
		confirmTip.setText(this.message);
		
		// The alert line is made visible only when there is alert text.
		if (this.alertMessage.length() > 0) {
			TextView alertTip = (TextView) result.findViewById(R.id.alert_tip);
			alertTip.setVisibility(View.VISIBLE);
			alertTip.setText(this.alertMessage);
		}
		
		this.okButton = (Button) result.findViewById(R.id.confirm_ok);
		android.view.View.OnClickListener listener = new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NoticePopup.this.dismiss();
			}
		};
		
		this.okButton.setOnClickListener(listener);
		if (this.okText != null && this.okText.length() > 0) {
			this.okButton.setText(this.okText);
		}
		
		result.findViewById(R.id.close_btn).setOnClickListener(listener);
		
		return result;
	}

}
