/*
 * Collects feedback text plus an optional phone and QQ number and posts them to the server.
 * bindViews keeps a remaining-characters tip in step with the text box and wires the submit button
 * to submitFeedback. submitFeedback reads all three fields when the button is tapped and sends
 * them as form pairs. A non-success status shows the server message and leaves the page open,
 * while success shows a thank-you toast and goes back.
 */
package com.telralor.game.ui.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.esports.R;
import com.telralor.game.master.api.SignedApiClient;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;

/**
 * 意见反馈
 */
public class FeedbackFgt extends FragmentRoot {

	View rootView;

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.feedback_fgt, null);

		setupTitleBar();
		bindViews();

		return rootView;
	}

	@Override
	public void refresh(int state) {
		setupTitleBar();
	}

	void setupTitleBar() {
		LoadingDialog titleBar = new LoadingDialog(this.getActivity());
		titleBar.setTitle("");
		titleBar.show();
		titleBar.showRightButton(false);
	}

	private void bindViews() {
		final TextView tipView = (TextView) this.rootView.findViewById(R.id.input_tip);

		final EditText feedbackInput = (EditText) this.rootView.findViewById(R.id.feeback_info);
		feedbackInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Counts against a 140-character budget and clamps at zero: 30 characters typed
				// shows 110 left, and 150 typed shows 0.
				int total = 140;
				int left = total - feedbackInput.getText().toString().length();
				if (left < 0) {
					left = 0;
				}

				String text = String.format("可以输入%s个字", left + "");
				tipView.setText(text);
			}
		});

		Button commitBtn = (Button) this.rootView.findViewById(R.id.feedback_btn);
		commitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitFeedback();
			}
		});
	}

	void submitFeedback() {
		// Fields are looked up by id at submit time, so the request carries whatever is in the
		// boxes when the button is tapped.
		EditText view0 = (EditText) this.rootView.findViewById(R.id.feeback_info);
		String content = view0.getText().toString();

		view0 = (EditText) this.rootView.findViewById(R.id.feedback_phone);
		String phone = view0.getText().toString();

		view0 = (EditText) this.rootView.findViewById(R.id.feedback_qq);
		String qq = view0.getText().toString();

		String url = HttpRequest.baseUrl + "/user/user_suggest";
		NamePairsList pairList = new NamePairsList();
		// Null text is replaced with an empty string so all three keys are always present in the
		// request.
		pairList.addPair("msg", (content == null) ? "" : content);
		pairList.addPair("phone", (phone == null) ? "" : phone);
		pairList.addPair("qq", (qq == null) ? "" : qq);

		GameApp.getApiClient(this.getActivity()).post3(url, pairList, true, new SignedApiClient.StatusListener() {
			@Override
			public void onStatus(int code, String msg) {
				// On failure the entered text stays in place for another attempt; only success
				// pops the page.
				if (code != CODE_SUCCESS) {
					ToastUtils.showToast(FeedbackFgt.this.getActivity(), msg);
					return;
				}
				ToastUtils.showToast(FeedbackFgt.this.getActivity(), "提交成功, 感谢您的反馈!");
				FeedbackFgt.this.getActivity().onBackPressed();
			}
		});
	}

}
