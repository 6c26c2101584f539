/*
 * Shows one benefit passed in through setBenefit and lets the user claim it while it is still
 * pending. setBenefit must be called before the view is created, since the title and the detail
 * filling read the benefit right away. Claiming posts the benefit number; on success the same
 * BenefitItem object is marked claimed with the returned amount, the view is refilled, and the
 * parent listener's onClose is called so the list can reload on its next refresh.
 */
package com.telralor.game.ui.user.benefit;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.esports.R;
import com.telralor.game.master.order.OnCloseListener;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.util.JsonUtils;
import com.telralor.game.util.NumberUtils;

import org.json.JSONObject;

public class UserBenefitDetailFrag extends FragmentRoot {

	UserBenefitsFrag.BenefitItem benefit;
	View rootView;
	View claimButton;
	TextView amountView;
	OnCloseListener parentListener;


	public void setBenefit(UserBenefitsFrag.BenefitItem benefit) {
		this.benefit = benefit;
	}

	public void setParentListener(OnCloseListener listener) {
		this.parentListener = listener;
	}

	@Override
	protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.my_benefit_detail, null);
		setupTitleBar();
		bindViews();
		bindListeners();
		return rootView;
	}

	void setupTitleBar() {
		LoadingDialog toolbar = new LoadingDialog(getActivity());

		toolbar.setTitle("" + benefit.sendName + "");
		toolbar.setCancelable(true);
		toolbar.showRightButton(false);
	}

	@Override
	public void refresh(int method) {
		setupTitleBar();
	}

	private void bindViews() {
		this.claimButton = this.rootView.findViewById(R.id.benefit_btn);
		this.amountView = (TextView)this.rootView.findViewById(R.id.benefit_amount);
		fillDetails();
	}

	private void bindListeners() {
		this.claimButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				claimBenefit();
			}
		});
	}

	private void fillDetails() {
		View orderLayout = this.rootView.findViewById(R.id.benefit_orderno_ll);
		// Hidden first so a benefit with an empty order number shows no order row.
		orderLayout.setVisibility(View.GONE);
		if (this.benefit.orderNo.length() > 0) {
			orderLayout.setVisibility(View.VISIBLE);
			((TextView)this.rootView.findViewById(R.id.benefit_orderno)).setText(this.benefit.orderNo);
		}
		((TextView)this.rootView.findViewById(R.id.benefit_msg)).setText(this.benefit.msg);

		// State 0 is pending and shows the claim button; any other state shows the formatted
		// amount instead.
		if (this.benefit.state == 0) {
			this.claimButton.setVisibility(View.VISIBLE);
			this.amountView.setVisibility(View.GONE);
		} else {
			this.claimButton.setVisibility(View.GONE);
			this.amountView.setVisibility(View.VISIBLE);
			this.amountView.setText(NumberUtils.formatPriceString(this.benefit.amount, false) + "");
		}
	}

	private void claimBenefit() {
		showLoading(true, false);
		String url = HttpRequest.baseUrl + "/benefit/claim_receive_benefit";

		HttpRequest request = new HttpRequest(url, 1);
		request.addParam("benefit_no", this.benefit.benefitNo);

		request.executeWithCallback(new HttpRequest.HttpCallback() {
			@Override
			public boolean isValid() {
				// Ties the request result to this fragment still being active.
				return UserBenefitDetailFrag.this.isActive();
			}
			@Override
			public void onResult(Object tag, String jsonString, JSONObject jsonObj, boolean bOK) {
				showLoading(false, false);
				if (bOK) {
					// The item is the same object the list holds, so its row shows the new state
					// and amount when rebound, even before a reload.
					benefit.state = 1;
					benefit.amount = JsonUtils.getFloat(jsonObj, "amount");
					fillDetails();
					// The parent is told only if it is set and still active.
					if (parentListener != null && parentListener.isActive()) {
						parentListener.onClose(UserBenefitDetailFrag.class);
					}
				} else {
					String errmsg = HttpRequest.getErrorMessage(jsonObj, jsonString, "");
					ToastUtils.showToast(getActivity(), errmsg);
				}
			}
		});
	}
}
