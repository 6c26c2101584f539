/*
 * Entry activity that either quits or hands itself to the launch tracker. onCreate and onNewIntent
 * exit when an app-wide exit was requested or the intent carries the Quit extra. onDestroy then
 * ends the whole process if exit is still requested. createFragment prepares the launch and
 * supplies LaunchFragment, and Back always goes through the exit path.
 */
package com.telralor.game.ui.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.telralor.game.GameApp;
import com.telralor.game.analytics.AnalyticsProvider;
import com.telralor.game.roots.NoTitlebarActivityRoot;
import com.telralor.game.util.AppUtils;

public class LaunchActivity extends NoTitlebarActivityRoot {
	/**
	 * Boolean extra; true asks this activity to exit.
	 */
	public static String QUIT_EXTRA = "Quit";
	
	
	public LaunchActivity() {
		AppUtils.printf("[dev] LaunchActivity new Instance....., pid: " + android.os.Process.myPid());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intentArg = getIntent();
		
		// exitApp sets the global exit request before finishing, which is what makes the later
		// onDestroy kill the process.
		if (shouldFinish(intentArg)) {
			exitApp();
			return;
		} else {
			GameApp.getLaunchTracker(this).attach(this, intentArg);
			
			if (Intent.ACTION_VIEW.equals(intentArg.getAction()) && intentArg.getData() != null) {
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private boolean shouldFinish(Intent i) {
		if (GameApp.isExitRequested()) {
			return true;
		} else {
			boolean quit = i.getBooleanExtra(QUIT_EXTRA, false);
			return quit;
		}
	}
	
	private void exitApp() {
		GameApp.requestExit();
		this.finish();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		AppUtils.printf("[dev] LaunchActivity onNewIntent....., pid: " + android.os.Process.myPid());
		// A new intent is ignored when no exit is asked for and the app is already launched;
		// otherwise it becomes the current intent, and the activity exits if asked.
		boolean finished =  shouldFinish(intent);
		if (finished || !GameApp.isLaunched()) {
			super.onNewIntent(intent);
		} else {
			return;
		}
		setIntent(intent);
		if (finished) {
			exitApp();
		}
	}

	@Override
	protected void onDestroy() {
		AppUtils.printf("[dev] LaunchActivity onDestroy, pid = %d", android.os.Process.myPid());
		super.onDestroy();
		
		// Clears the tracker's activity and intent and reports the kill to analytics before
		// killProcess; System.exit follows as a second stop.
		if (GameApp.isExitRequested()) {
			GameApp.getLaunchTracker(this).attach((Activity) null, (Intent) null);
            AnalyticsProvider.getTracker().onKillProcess(this);
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}

	// 创建主Fragment
	@Override
	protected Fragment createFragment() {
		// prepareLaunch runs before the fragment is built.
		GameApp.prepareLaunch();
		return new LaunchFragment();
	}
	
	// 按返回键退出应用
	@Override
	public void onBackPressed() {
		exitApp();
	}
}
