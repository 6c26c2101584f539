/*
 * Shows a two-choice confirm dialog on top of BaseDialog: createView inflates a tip and two
 * clickable text views, and each click dismisses the dialog and then reports onConfirm or onCancel
 * to the optional callback. Button labels can be set before or after the view exists, because the
 * text is kept in fields and applied both when set and again in createView.
 */
package com.telralor.game.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.ui.common.BaseDialog;

public class ConfirmCloseWorkerPopup extends BaseDialog {

	private TextView okView;
	private TextView cancelView;

	private String tipText;

	private String okText;
	private String cancelText;

	private ConfirmCallback callback;

	public ConfirmCloseWorkerPopup(Context context, String tip, ConfirmCallback c) {
		super(context);
		this.callback = c;
		this.tipText = tip;
	}

	public void setOkText(String text) {
		okText = text;
		setButtonText(okView, okText);
	}

	public void setCancelText(String text) {
		this.cancelText = text;
		setButtonText(cancelView, this.cancelText);
	}

	/**
	 * Keeps the layout's default label when the view is not built yet or the text is null or
	 * empty; a stored label is applied later in createView.
	 */
	private void setButtonText(TextView b, String text) {
		if (b != null && text != null && text.length() > 0) {
			b.setText(text);
		}
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		View view = inflater
				.inflate(R.layout.confirm_close_worker_popwnd, null, false);

		TextView tipView = (TextView) view.findViewById(R.id.confirm_tip);
		tipView.setText(this.tipText);

		okView = (TextView) view.findViewById(R.id.confirm_ok);
		cancelView = (TextView) view.findViewById(R.id.confirm_cancel);

		setButtonText(okView, okText);
		setButtonText(cancelView, cancelText);

		okView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismiss runs first, then the callback; with a null callback the click only
				// closes the dialog.
				dismiss();
				if (callback != null) {
					callback.onConfirm();
				}
			}
		});

		cancelView.setOnClickListener(new View.OnClickListener() {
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

	public interface ConfirmCallback {
		public void onConfirm();

		public void onCancel();
	}

}
