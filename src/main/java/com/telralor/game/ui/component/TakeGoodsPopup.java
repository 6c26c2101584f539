/*
 * Shows a confirm dialog built on BaseDialog with a tip and two Buttons; each click dismisses the
 * dialog and then reports onConfirm or onCancel to the optional callback. Labels set before
 * createView are kept in fields and applied when the view is built, and labels set later are
 * applied at once.
 */
package com.telralor.game.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.ui.common.BaseDialog;

public class TakeGoodsPopup extends BaseDialog {

	private Button okButton;
	private Button cancelButton;
	private String tipText;

	private String okText;
	private String cancelText;

	private TakeGoodsCallback callback;

	public TakeGoodsPopup(Context context, String tip, TakeGoodsCallback c) {

		super(context);
		this.callback = c;
		this.tipText = tip;
	}

	public void setOkText(String text) {
		okText = text;
		setButtonText(okButton, okText);
	}

	public void setCancelText(String text) {
		this.cancelText = text;
		setButtonText(cancelButton, this.cancelText);
	}

	/**
	 * Keeps the layout's default label when the button is not built yet or the text is null or
	 * empty; a stored label is applied later in createView.
	 */
	private void setButtonText(Button b, String text) {
		if (b != null && text != null && text.length() > 0)
			b.setText(text);
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		View view = inflater
				.inflate(R.layout.confirm_takegoods_popwnd, null, false);

		TextView tipView = (TextView) view.findViewById(R.id.confirm_tip);
		tipView.setText(this.tipText);

		okButton = (Button) view.findViewById(R.id.confirm_ok);
		cancelButton = (Button) view.findViewById(R.id.confirm_cancel);

		setButtonText(okButton, okText);
		setButtonText(cancelButton, cancelText);

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismiss runs first, then the callback; with a null callback the click only
				// closes the popup.
				dismiss();
				if (callback != null) {
					callback.onConfirm();
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (callback != null) {
					callback.onCancel();
				}
			}
		});

		return view;
	}

	public interface TakeGoodsCallback {
		public void onConfirm();

		public void onCancel();
	}

}
