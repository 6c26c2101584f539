/*
 * Shows a dialog with one message and two buttons, building its view in createView from a layout.
 * Button labels can be set before or after that view exists: each setter stores the text and
 * applies it to a button already found, and createView reapplies whatever was stored. Either
 * button dismisses the dialog and then reports the choice through the optional callback.
 */
package com.telralor.game.ui.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telralor.game.esports.R;

public class ConfirmPopup extends BaseDialog {

	public interface ConfirmCallback {
		void onConfirm();
		void onCancel();
	}
	
	private ConfirmCallback  callback;
	private String message;
	private Button okButton;
	private Button cancelButton;
	private String okText;
	private String cancelText;
	
	public ConfirmPopup(Context context, String message, ConfirmCallback callback) {
		super(context);
		this.callback = callback;
		this.message = message;
	}
	
	public void setOkText(String text) {
		this.okText = text;
		setButtonText(this.okButton, this.okText);
	}
	
	public void setCancelText(String text) {
		this.cancelText = text;
		setButtonText(this.cancelButton, this.cancelText);
	}
	
	/**
	 * Skips a button not yet created, and also null or empty text, so the label from the layout
	 * stays in place.
	 */
	private void setButtonText(Button btn, String text) {
		if (btn == null || text == null || text.length() <= 0) {
			return;
		}
		
		btn.setText(text);
	}
	
	@Override
	protected View createView(LayoutInflater inflater) {
		View result = inflater.inflate(R.layout.confirm_popwnd, null,false);
	
		TextView confirmTip = (TextView) result.findViewById(R.id.confirm_tip);
		confirmTip.setText(this.message);
		
		this.okButton = (Button) result.findViewById(R.id.confirm_ok);
		this.cancelButton = (Button) result.findViewById(R.id.confirm_cancel);
		
		setButtonText(this.okButton, this.okText);
		setButtonText(this.cancelButton, this.cancelText);
		
		this.okButton.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Dismissal comes first, so the dialog is already closing when onConfirm runs;
				// with a null callback the button only closes it.
				ConfirmPopup.this.dismiss();
				if (callback != null) {
					callback.onConfirm();
				}
			}
		});
		this.cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				ConfirmPopup.this.dismiss();
				if (callback != null) {
					callback.onCancel();
				}
			}
		});
		return result;
	}

}
