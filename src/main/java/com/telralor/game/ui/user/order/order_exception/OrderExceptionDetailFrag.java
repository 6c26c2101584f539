/*
 * Shows one order exception's details and lets the player side answer a pending one. bindViews
 * fills the group, text, state, times, adjustment values and an optional picture from
 * exceptionItem, and it shows the agree and decline bar only for a pending exception on the player
 * side. Agree on type 9 starts a payment for the price difference, while other types post an agree
 * request. Decline opens ReportInvalidException with this fragment as its close listener, and
 * after onClose the next refresh leaves this screen. setException and setOrderInfo must be called
 * before use.
 */
package com.telralor.game.ui.user.order.order_exception;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.esports.R;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.master.pay.PayConstants;
import com.telralor.game.master.order.OnCloseListener;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.common.view.LoadingImageView;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.ui.user.order.OrderInfo;
import com.telralor.game.util.AppUtils;
import com.telralor.game.util.FragmentNavigator;
import com.telralor.game.util.NumberUtils;

import org.json.JSONObject;

/**
 * 异常详情
 */
public class OrderExceptionDetailFrag extends FragmentRoot implements OnCloseListener {
	View rootView;
	OrderInfo orderInfo;
	
	/**
	 * Must be set through setException before the view is created; bindViews reads it directly.
	 */
	OrderExceptionModel exceptionItem;
	boolean isPlayerSide = false;	// 是不是陪玩方

	public void setOrderInfo(OrderInfo info) {
		orderInfo = info;
	}
	
	@Override
	protected View createContentView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.order_exception_detail, null);

		showLoadingDialog();
		bindViews();
		return rootView;
	}
	
	private void showLoadingDialog() {
        LoadingDialog loadingDlg = new LoadingDialog(getActivity());
        loadingDlg.setTitle("");
        loadingDlg.show();
        loadingDlg.setCancelable(false);
	}
	
	private void bindViews() {
        
        // Only type 9 takes the price-adjust path, both here and in onAgreeClicked.
        int type = NumberUtils.parseInt(exceptionItem.getValue("type", "0"));
        ((TextView) rootView.findViewById(R.id.exception_group)).setText(exceptionItem.getValue("group", ""));
        ((TextView) rootView.findViewById(R.id.exception)).setText(exceptionItem.getValue("exception", ""));
        TextView tvState = (TextView) rootView.findViewById(R.id.state);
        boolean acceptBtns = false;
        rootView.findViewById(R.id.state_ll).setVisibility(View.VISIBLE);
        // State "1" marks the exception as settled and shows the buyer_agree outcome; any other
        // state counts as pending and enables the accept buttons.
        if (exceptionItem.getValue("state", "0").equals("1")) {
        	String result = "";
        	tvState.setText(result);
        	String buyerAgree = exceptionItem.getValue("buyer_agree", "0");
        	if (buyerAgree.equals("1")) {
        		result = "";
        		tvState.setText(result);
        	} else if (buyerAgree.equals("2")) {
        		result = "";
        		tvState.setText(result);
        	}
        } else {
        	if (isPlayerSide) {
        		tvState.setText("");
        	} else {
        		tvState.setText("等待玩家处理");
        	}
        	
        	acceptBtns = true;
        }
        
        ((TextView) rootView.findViewById(R.id.start_time)).setText(exceptionItem.getValue("start_time", ""));
        ((TextView) rootView.findViewById(R.id.solution_time)).setText(exceptionItem.getValue("solution_time", ""));
        
        // Type 9 shows the price difference from chajia; other types show the duration row only
        // when adjust_dd_duration is non-empty.
        if (type == 9) {
        	rootView.findViewById(R.id.adjust_price_ll).setVisibility(View.VISIBLE);
        	((TextView) rootView.findViewById(R.id.adjust_price)).setText(NumberUtils.formatPriceString(exceptionItem.getValue("chajia", ""), false) + "");
        } else {
        	String strValue = exceptionItem.getValue("adjust_dd_duration", "");
        	if (strValue.length() > 0) {
        		strValue += "";
        		rootView.findViewById(R.id.adjust_dd_duration_ll).setVisibility(View.VISIBLE);
        		((TextView) rootView.findViewById(R.id.adjust_dd_duration)).setText(strValue);
        	}
        }
        
        // Final so the click listener can pass it as the only image of the pager, opened at index
        // 0.
        final String picture = exceptionItem.getValue("sp_picture", "");
        View pictureView = rootView.findViewById(R.id.sp_picture);
        if (picture.length() > 0) {
        	pictureView.setVisibility(View.VISIBLE);
        	pictureView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String[] imgs = new String[1];
					imgs[0] = picture;
					LoadingImageView.openImagePager(OrderExceptionDetailFrag.this, imgs, 0, null);
				}
        	});
        } else {
        	pictureView.setVisibility(View.GONE);
        }
        
        View acceptBar = rootView.findViewById(R.id.accept_bar);
        // Agree and decline are offered only to the player side while the exception is pending.
        if (acceptBtns && isPlayerSide) {
        	acceptBar.setVisibility(View.VISIBLE);
        	acceptBar.findViewById(R.id.player_agree_btn).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onAgreeClicked(exceptionItem);
				}
        	});
        	acceptBar.findViewById(R.id.player_decline_btn).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onDeclineClicked(exceptionItem);
				}
        	});
        } else {
        	acceptBar.setVisibility(View.GONE);
        }
	}
	
	/**
	 * Set by onClose when the decline screen reports that it closed; the next refresh then leaves
	 * this screen too.
	 */
	boolean closeOnResult = false;
	@Override
	public void refresh(final int requestCode) {
		showLoadingDialog();
		
		if (closeOnResult) {
			getActivity().onBackPressed();
		}
	}

	/**
	 * isPlayerSide selects the pending state text and decides whether the accept bar appears.
	 */
	public void setException(OrderExceptionModel item, boolean isPlayerSide) {
		exceptionItem = item;
		this.isPlayerSide = isPlayerSide;
	}

	private void onAgreeClicked(OrderExceptionModel item) {
		String exceptionId = item.getValue("exception_id", "");
		if (exceptionId.length() == 0) {
			return;
		}

		int type = NumberUtils.parseInt(item.getValue("type", ""));//异常类型
		// Example: chajia "12.5" gives fPrice 12.5, which is a positive cent value, and the float
		// itself goes on to payment. Zero or unparsable amounts stop at the toast.
		if (type == 9) {
			float fPrice = NumberUtils.parseFloat(item.getValue("chajia", ""));
			int iPrice = NumberUtils.toCents(fPrice);
			if (iPrice <= 0) {
				ToastUtils.showToast(getActivity(), "");
				return;
			} else {
				submitPriceAdjust(fPrice);
			}
		} else {
			submitAgree(type, exceptionId);
		}

	}

	private void submitAgree(final int type, String exceptionId) {
		String url = HttpRequest.baseUrl + "/Order_exception/buyer_agree_state";
		HttpRequest req = new HttpRequest(url, 1);
		req.addParam("exception_id", exceptionId);
		// This path always sends an agree value of 2.
		req.addParam("agree", "2");
		
		req.executeWithCallback(new HttpRequest.HttpCallback() {

            @Override
            public void onResult(Object tag, String url, JSONObject json,
                    boolean isSuccess) {

                if (isSuccess) {
            		// For type 1 the toast tells the user to change the account password in the
            		// order detail. On success the screen closes; on failure the server's error
            		// message is shown.
            		if (type == 1) {
            			ToastUtils.showToast(getActivity(), "提交成功, 请到订单详情中修改账号密码");
            		} else {
            			ToastUtils.showToast(getActivity(), "");
            		}
                    OrderExceptionDetailFrag.this.getActivity().onBackPressed();
                } else {
                    String msg = HttpRequest.getErrorMessage(json, url, "");
                    ToastUtils.showToast(getActivity(), msg);
                }
            }

            @Override
            public boolean isValid() {
                // Drops the callback once the fragment is no longer active.
                return isActive();
            }
        });
	}

	private void onDeclineClicked(OrderExceptionModel item) {
		String exceptionId = item.getValue("exception_id", "");
		if (exceptionId.length() == 0) {
			return;
		}
		
		ReportInvalidException fgt = new ReportInvalidException();
		fgt.setExceptionId(exceptionId);
		// This fragment becomes the close listener, and its onClose sets closeOnResult.
		fgt.setListener(this);
		
		FragmentNavigator.showFragment(this, fgt, 0, false);
	}

	private void submitPriceAdjust(float price) {
		PayConstants payInfo = new PayConstants();
		// Copies the order and buyer details into the payment request, marked as an exception
		// payment with the adjusted amount.
		payInfo.role = PayConstants.TYPE_EXCEPTION;
		payInfo.saleType = this.orderInfo.saleType;
		payInfo.orderNo = this.orderInfo.orderNo;
		payInfo.amount = price;
		payInfo.title = orderInfo.title;
		payInfo.buyerInfo.id = orderInfo.buyerInfo.id;
		payInfo.buyerInfo.name = orderInfo.buyerInfo.name;
		payInfo.buyerInfo.phone = orderInfo.buyerInfo.phone;
		payInfo.buyerInfo.contact = orderInfo.buyerInfo.contact;
		payInfo.buyerInfo.level = orderInfo.buyerInfo.level;
		payInfo.buyerInfo.status = orderInfo.buyerInfo.status;
		payInfo.payRemark = "" + orderInfo.orderNo;

		AppUtils.openPayGoods(getActivity(), this, payInfo, null, true);

		// Registered after the payment screen is opened. It closes this screen only for request
		// 260 with RESULT_OK, and it unregisters itself after the first result of any kind.
		setResultListener(new ResultListener() {
			@Override
			public boolean onResult(int requestCode, int resultCode, Intent data) {
				if (requestCode == 260 && resultCode == Activity.RESULT_OK) {
					OrderExceptionDetailFrag.this.getActivity().onBackPressed();
				}
				setResultListener(null);
				return false;
			}
		});

	}

	@Override
	public void onClose(Class<?> clazz) {
		closeOnResult = true;
	}
}
