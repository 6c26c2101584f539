/*
 * Receives callbacks from the Tencent XG push library and acts only on pass-through text messages,
 * which it logs with the current process id and hands to PushClickHandle.handlePushMessage.
 * Notification shown and clicked results, register and unregister results and tag results are all
 * accepted and ignored.
 */
package com.telralor.game.Service;

import android.content.Context;

import com.telralor.game.util.AppUtils;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

public class CustomPushReceiver extends XGPushBaseReceiver {
	
    // 通知展示
    @Override
    public void onNotifactionShowedResult(Context context,
                                          XGPushShowedResult notifiShowedRlt) {
    	
    }

        
    // 通知点击回调
    @Override
    public void onNotifactionClickedResult(Context context,
                                           XGPushClickedResult message) {
    
    }
	
	


    // 反注册结果
    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        
    }

    // 设置tag
    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
    	
    }
    
    
    // 删除tag
    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
    	
    }

    // 通过信鸽后台推送下来的消息
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
    	// Logs the id of the process this callback runs in, so log lines from the receiver can be
    	// matched with those from PushClickHandle.
    	AppUtils.printf("[dxy]CustomPushReceiver onReceive, pid = %d", android.os.Process.myPid());
    	// The handler decides from the app's running and foreground state, and from the message's
    	// custom content, whether to post a notification, open the content screen or do nothing.
    	PushClickHandle.handlePushMessage(context, message);
    }

    // 注册结果
    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        
    }
}
