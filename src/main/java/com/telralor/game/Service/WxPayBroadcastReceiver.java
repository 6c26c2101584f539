/*
 * Turns a WeChat pay result broadcast into a pay result for the registered PayGoodsFragment, but
 * only while PayGoodsActivity.payActive is set. The errcode extra is mapped to success (0), cancel
 * (-2) or failure (anything else, including the default -1). Delivery is done from a
 * TimerScheduler callback, not directly inside onReceive.
 */
package com.telralor.game.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telralor.game.master.pay.PayConstants;
import com.telralor.game.ui.pay.PayGoodsActivity;
import com.telralor.game.ui.pay.PayGoodsFragment;
import com.telralor.game.util.TimerScheduler;

public class WxPayBroadcastReceiver extends BroadcastReceiver {	
	TimerScheduler poller = null;
	
	PayGoodsFragment payFragment = null;
	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.telralor.game.esports".equals("com.telralor.game"))
			return;
		if (!PayGoodsActivity.payActive) {
			return;
		}
		int errCode = intent.getIntExtra("errcode", -1);
		
		int payResult = errCode == 0 ? PayConstants.PAY_SUCCESS : errCode == -2 ? PayConstants.PAY_CANCEL : PayConstants.PAY_FAIL;
		
		{
			poller = new TimerScheduler(new TimerScheduler.TimerListener() {
				@Override
				public void onTimerFired(int id) {
					// The listener cancels the timer id it was fired with, so each schedule call
					// delivers the result once.
					poller.cancel(id);
					
					// If no fragment has been set through setPayFragment, the result is dropped.
					if (payFragment != null) {
						payFragment.onPayResult(PayConstants.PayType.EnPay_WxPay, payResult, "");
					}
				}
			});
			
			poller.schedule(1, 0, 1000);
		}
	}
	
	public void setPayFragment(PayGoodsFragment fragment) {
		payFragment = fragment;
	}
}
