/*
 * Routes push messages and notification taps. handlePushMessage reads "bar" and "cmd" integers
 * from the message's custom-content JSON and, depending on whether the game is running and in the
 * foreground, posts a status-bar notification, opens DisplayContentActivity or passes the command
 * on. A notification's tap intent reopens this activity with the title, content and a show-UI
 * flag. onCreate then either shows the content or starts LaunchActivity with the same extras, and
 * always finishes itself.
 */
package com.telralor.game.Service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telralor.game.GameApp;
import com.telralor.game.esports.R;
import com.telralor.game.util.AppUtils;
import com.telralor.game.util.JsonUtils;
import com.telralor.game.util.NumberUtils;
import com.telralor.game.ui.welcome.LaunchActivity;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 该类用于处理当用户单击通知消息，或单击状态栏当图标时，执行相应逻辑代码
 *
 */
public class PushClickHandle extends Activity {
	/**
	 * Also the value parseCmd returns when "cmd" is absent or the JSON cannot be parsed.
	 */
	static final int CMD_NONE = 0;
	static final int BAR_NOTIFY = 1;
	
	/**
	 * Returned by parseBar when "bar" is absent or unparsable, so it is distinct from both 0 and
	 * BAR_NOTIFY.
	 */
	static final int NO_VALUE = -1;
	
	private final static String TITLE_KEY = "Title_Key";
	private final static String CONTENT_KEY = "Content_Key";
	private final static String CLICK_SHOW_UI_KEY = "ClickShowUI_Key";
	
	protected void onCreate(Bundle sis) {
		
		super.onCreate(sis);
		
		AppUtils.printf("[dxy] PushClickHandle onCreate, pid = %d", android.os.Process.myPid());
		
		Intent intent = this.getIntent();
	
		// When the game is running but not in the foreground, or the show-UI flag is false, a tap
		// only finishes this activity.
		if (GameApp.isAppRunning()) {
			if (isGameForeground(this) && intent.getBooleanExtra(CLICK_SHOW_UI_KEY, false)) {
				openDisplayContent(this, intent.getStringExtra(TITLE_KEY), intent.getStringExtra(CONTENT_KEY));
			}
		}
		else {
			Intent startUpApp = new Intent();
			startUpApp.setClass(this, LaunchActivity.class);
			String title = intent.getStringExtra(TITLE_KEY);
			if (title == null) {
				title = "";
			}
			String content = intent.getStringExtra(CONTENT_KEY);
			if (content == null) {
				content = "";
			}
			startUpApp.putExtra(TITLE_KEY, title);
			startUpApp.putExtra(CONTENT_KEY, content);
			startActivity(startUpApp);
		}
		
		// Called on every path, so this activity only routes the tap and never stays on screen.
		finish();
	}
	
	protected void onNewIntent(Intent intent) {
		AppUtils.printf("[dxy] PushClickHandle onNewIntent, pid = %d", android.os.Process.myPid());
	}
	
	public static void openDisplayContent(Context context, String title, String content) {
		Intent displayContent = new Intent(context, DisplayContentActivity.class);
		displayContent.putExtra(TITLE_KEY, title);
		displayContent.putExtra(CONTENT_KEY, content);

		context.startActivity(displayContent);
	}
	
	private static void handleCmd(int cmd) {
		if (!GameApp.isAppRunning()) {
			return;
		}
	}
	
	public static void handlePushMessage(Context c, XGPushTextMessage message) {
		String title = message.getTitle();
		// An empty title is replaced with a fixed notice caption before any branch uses it.
		if(title.length() == 0){
			title = "消息通知";
		}
		
		final String customContent = message.getCustomContent();
		int bar = parseBar(customContent);
		int cmd = parseCmd(customContent);
		
		// Example: if the game is in the foreground and custom content is {"cmd":0}, bar is -1 and
		// cmd is 0, so the content screen opens directly without a notification.
		if (GameApp.isAppRunning()) { 
			if (isGameForeground(c)) {
				if (bar == BAR_NOTIFY) {
					showNotification(c, title, message.getContent(), true);
				}
				else if (cmd == CMD_NONE) {
					openDisplayContent(c, title, message.getContent());
				}
				else {
					handleCmd(cmd);
				}
			}
			else {		
				if (bar == BAR_NOTIFY) {
					showNotification(c, title, message.getContent(), true);
				}
				else if (cmd != CMD_NONE) {
					handleCmd(cmd);
				}
			}
		}
		else {
			// This compares bar with CMD_NONE (0). Any bar except exactly 0, including the -1
			// given for missing or bad JSON, posts a notification while the game is not running.
			if (bar != CMD_NONE) {
				showNotification(c, title, message.getContent(), true);
			}
		}
	}
	
	private static int parseBar(final String customContent) {
		try {
			// Invalid JSON, such as an empty custom-content string, throws JSONException and falls
			// through to NO_VALUE.
			JSONObject content = new JSONObject(customContent);
			return JsonUtils.getInt(content, "bar", NO_VALUE);
		}
		catch (JSONException e) {		
		}
		
		return NO_VALUE;
	}
	
	private static int parseCmd(final String customContent) {
		try {
			JSONObject content = new JSONObject(customContent);
			return JsonUtils.getInt(content, "cmd", CMD_NONE);
		}
		catch (JSONException e) {		
		}
		
		return CMD_NONE;
	}
	
	public static boolean isGameForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the most recent task is checked, and the test compares the package of its top
		// activity with the fixed package string.
		List<RunningTaskInfo> list = activityManager.getRunningTasks(1);
		if (list == null || list.isEmpty()) {
			return false;
		}
		RunningTaskInfo taskInfo = list.get(0);
		String topActivityClassName = taskInfo.topActivity.getPackageName();
		if (topActivityClassName != null 
			&& topActivityClassName.equals("com.telralor.game.esports"))
			return true;
		return false;
	}
	
	static void showNotification(Context c, String title, String content, boolean bClickShowUI) {
		
		NotificationManager notificationManager = (NotificationManager) c
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
    	Intent intent = new Intent(c, PushClickHandle.class);
		intent.putExtra(TITLE_KEY, title);
		intent.putExtra(CONTENT_KEY, content);
		intent.putExtra(CLICK_SHOW_UI_KEY, bClickShowUI);

		// The low 32 bits of the current time serve as both the notification id and the
		// PendingIntent request code, so each message gets its own entry and tap intent instead of
		// replacing an earlier one with FLAG_UPDATE_CURRENT.
		int pendingId = (int) System.currentTimeMillis();
		PendingIntent pendingIntent = PendingIntent.getActivity(c, pendingId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    	
    	Notification notification = new Notification.Builder(c)
    			.setSmallIcon(R.drawable.ic_launcher)
    			.setTicker(NumberUtils.truncate(content, 20))
    			.setContentTitle(title)
    			.setContentText(content)
    			.setVibrate(new long[]{0, 15000, 2000, 3000})// 停止 开启 停止 开启
    			.setContentIntent(pendingIntent)
    			.build();
    	
    	// Plain assignment replaces any flags the builder set before the later flags are ORed in.
    	notification.flags = Notification.FLAG_AUTO_CANCEL;
    	notification.flags |= Notification.FLAG_SHOW_LIGHTS;
    	notification.defaults |= Notification.DEFAULT_SOUND;
    	notification.defaults |= Notification.DEFAULT_LIGHTS;
    	notification.defaults |= Notification.DEFAULT_VIBRATE;
    	
    	notificationManager.notify(pendingId, notification);
	}
}
