/*
 * Handles applying for and opening the order-taking feature. When the view is created it asks the
 * server for the application state and routes the user on. State -1 goes to the info form, 0 or 1
 * go to game selection for auth, and 2 shows the rejection reason with a retry dialog. Opening the
 * feature either starts a pay flow, when the deposit is positive in cents, or posts straight to
 * the open_worker endpoint. Both paths end in handleOpenResult, which marks the shared user info
 * as open, notifies an optional seller listener and leaves with RESULT_OK. The fragment holds
 * rootView, openWorkerButton, depositAmount and sellerCallback as state.
 */
package com.telralor.game.ui.main.PaoJieDan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.esports.R;
import com.telralor.game.master.ItemCallback;
import com.telralor.game.master.account.GameRoleManager;
import com.telralor.game.master.pay.PayConstants;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.ui.user.game_auth.SelectGameForAuthFrag;
import com.telralor.game.ui.user.seller.SellerAccess;
import com.telralor.game.util.AppUtils;
import com.telralor.game.util.FragmentNavigator;
import com.telralor.game.util.JsonUtils;
import com.telralor.game.util.NumberUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenWorkerFragment extends FragmentRoot implements View.OnClickListener {

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The status request is sent before any view exists; everything it does afterwards goes
		// through getActivity.
		checkApplyStatus();

		// No content view is produced, so this screen acts only through the routing in
		// checkApplyStatus.
		return null;
	}

	private void checkApplyStatus() {
		String url = HttpRequest.baseUrl + "/Worker/get_apply_jiedan_status";
		HttpRequest request = new HttpRequest(url, 1);

		request.executeWithCallback(new ItemCallback() {
			@Override
			public boolean isValid() {
				return OpenWorkerFragment.this.isActive();
			}

			@Override
			public void onItem(Object tag, String response, boolean bHttpOK) {
				if (bHttpOK) {
					try {
						JSONObject object = new JSONObject(response);
						int applyState = JsonUtils.getInt(object, "apply_state");
						String reason = JsonUtils.getString(object, "reject_reason");
						// State -1 opens DDCompleteInfoFragment and finishes this activity, so
						// pressing back does not return here.
						if(applyState==-1){
							CommonFragmentActivity.startFragment(getActivity(), DDCompleteInfoFragment.class.getName());
							getActivity().finish();
						}else if(applyState==0||applyState==1){
							CommonFragmentActivity.startFragment(getActivity(), SelectGameForAuthFrag.class.getName());
							getActivity().finish();
						}else if(applyState==2){
							// The reason is shown twice, as a toast and as the dialog message.
							// Because of the ""+reason concatenation, a null reason displays as
							// "null".
							ToastUtils.showToast(OpenWorkerFragment.this.getActivity(), reason );
							new AlertDialog.Builder(getActivity()).setTitle("是否重新申请").setMessage(""+reason)
									.setPositiveButton("", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {

											// The positive button opens the info form without
											// finishing this activity, while the negative button
											// only finishes it. A state outside -1 to 2 does
											// nothing.
											CommonFragmentActivity.startFragment(getActivity(), DDCompleteInfoFragment.class.getName());
										}
									}).setNegativeButton("", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

									getActivity().finish();
								}
							}).show();
						}
					} catch (JSONException e) {
						// A response that cannot be parsed is only printed, and the user stays on
						// this screen.
						e.printStackTrace();
					}


				}
			}
		});
	}

	private void loadOpenWorkerMoney() {
		String url = HttpRequest.baseUrl + "/user/get_open_worker_money";
		HttpRequest request = new HttpRequest(url, 0);

		request.executeWithCallback(new ItemCallback() {
			@Override
			public boolean isValid() {
				return OpenWorkerFragment.this.isActive();
			}

			@Override
			public void onItem(Object tag, String response, boolean bHttpOK) {
				if (bHttpOK) {
					try {
						JSONObject object = new JSONObject(response);
						String amount = JsonUtils.getString(object, "amount");
						String detailInfo = JsonUtils.getString(object, "detail_info");
						// The detail text is replaced only when the server sends a non-empty
						// value; otherwise the layout text stays.
						if (detailInfo.length() > 0) {
							TextView tvDetailInfo = (TextView) rootView.findViewById(R.id.deposit_detail_info);
							tvDetailInfo.setText(detailInfo);
						}
						if (amount.length() >= 0) {
							openWorkerButton.setEnabled(true);
							// openWorker reads this value: if its cents value is positive, a
							// parsed "50" takes the pay path, while "0" posts straight to
							// open_worker.
							depositAmount = NumberUtils.parseFloat(amount);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void refresh(int type) {
		// A refresh closes the hosting activity instead of reloading the screen.
		getActivity().finish();
	}

	Button openWorkerButton;

	private void updateHintText() {
		GameRoleManager iUser = GameApp.getRoleManager(null);
		TextView hintTextView = (TextView) rootView.findViewById(R.id.hint_text);
		// Reads the app-wide user info; when the feature is already open, the button becomes
		// INVISIBLE, so it keeps its space in the layout.
		if (iUser.getUserInfo().isJiedanOpen()) {
			openWorkerButton.setVisibility(View.INVISIBLE);
			hintTextView.setText("您已开通接单功能!");
		} else {
			hintTextView.setText("您还未开通接单功能!");
		}
	}

	private void initViews() {
		TextView tvApprove = (TextView) rootView.findViewById(R.id.tv_approve);
		TextView tvUnApprove = (TextView) rootView.findViewById(R.id.tv_unApprove);
		tvApprove.setOnClickListener(this);
		tvUnApprove.setOnClickListener(this);

		openWorkerButton = (Button) rootView.findViewById(R.id.open_worker_btn);
		// The button stays disabled until loadOpenWorkerMoney enables it, so openWorker cannot run
		// while depositAmount still holds its default of 0 and would pick the free path.
		openWorkerButton.setEnabled(false);

		updateHintText();

		openWorkerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GameRoleManager iUser = GameApp.getRoleManager(null);
				// This is checked again at tap time because the shared user info may have changed
				// since updateHintText ran.
				if (iUser.getUserInfo().isJiedanOpen()) {
					// 已开通接单功能
					return;
				}
				openWorker();
			}
		});
	}

	void showOpenDialog() {
		LoadingDialog openDialog = new LoadingDialog(getActivity());
		openDialog.setTitle("开通接单功能");
		openDialog.show();
	}

	public void setCallback(SellerAccess.AccessListener callback) {
		sellerCallback = callback;
	}

	/**
	 * The listener is optional; both calls in handleOpenResult check it for null first.
	 */
	SellerAccess.AccessListener sellerCallback;
	float depositAmount;

	/**
	 * On success, the listener gets onDenied(true), the local flag is set, a non-empty message is
	 * toasted, and the activity sets RESULT_OK and goes back. On failure, only the toast and
	 * onDenied(false) happen.
	 */
	private void handleOpenResult(boolean bSuccess, String msg) {
		if (bSuccess == true) {
			if (sellerCallback != null) {
				sellerCallback.onDenied(true);
			}
			GameRoleManager iUser = GameApp.getRoleManager(null);
			// The flag is updated locally so that later isJiedanOpen checks see the feature as
			// open without asking the server again.
			iUser.getUserInfo().setJiedanOpen(true);

			if (msg.length() > 0) {
				ToastUtils.showToast(getActivity(), msg);
			}

			getActivity().setResult(Activity.RESULT_OK);
			getActivity().onBackPressed();
		} else {
			if (msg.length() > 0) {
				ToastUtils.showToast(getActivity(), msg);
			}
			if (sellerCallback != null) {
				sellerCallback.onDenied(false);
			}
		}
	}

	private void openWorker() {
		// 弹出支付页面
		if (NumberUtils.toCents(depositAmount) > 0) {
			// The listener is registered before the pay flow opens, so the pay result is received
			// when the flow returns.
			setResultListener(new ResultListener() {

				@Override
				public boolean onResult(int requestCode, int resultCode, Intent data) {
					// Only request code 260 is handled. RESULT_OK counts as success and any other
					// result code as failure, both with an empty message, so no toast appears.
					if (requestCode == 260) {
						if (resultCode == Activity.RESULT_OK) {
							handleOpenResult(true, "");
						} else {
							handleOpenResult(false, "");
						}
						return false;
					}
					return false;
				}
			});

			PayConstants info = new PayConstants();
			info.role = PayConstants.TYPE_OPEN_WORKER;
			info.amount = depositAmount;
			info.description = "开通接单功能";

			AppUtils.openPayGoods(getActivity(), this, info, null, true);
		} else {
			// A deposit of zero cents or less skips payment and asks the server to open the
			// feature directly.
			String url = HttpRequest.baseUrl + "/Paojiedan/open_worker";

			HttpRequest acceptRequest = new HttpRequest(url, 1);
			acceptRequest.executeWithCallback(new HttpRequest.HttpCallback() {

				@Override
				public void onResult(Object tag, String response,
						JSONObject exception, boolean bHttpOK) {
					String msg = HttpRequest.getErrorMessage(exception, response, "");
					// Success depends only on bHttpOK, and the server message is shown when it is
					// non-empty.
					handleOpenResult(bHttpOK, msg);
				}

				@Override
				public boolean isValid() {
					return OpenWorkerFragment.this.isActive();
				}
			});
		}
	}

	@Override
	public void onClick(View view) {
		// tv_approve opens game selection in a new host, while tv_unApprove shows
		// DDCompleteInfoFragment in place through FragmentNavigator.
		switch (view.getId()) {
			case R.id.tv_approve:
				CommonFragmentActivity.startFragment(getActivity(), SelectGameForAuthFrag.class.getName());
				break;
			case R.id.tv_unApprove:
				FragmentNavigator.showFragment(this, new DDCompleteInfoFragment(), 0, false);
				break;
		}
	}

	/**
	 * This is the root view that initViews, updateHintText and loadOpenWorkerMoney search for
	 * their child views.
	 */
	View rootView;
}
