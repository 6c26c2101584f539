/*
 * Hosts WelcomeFragment and requires a second Back press within two seconds before exiting the app
 * through GameApp.
 */
package com.telralor.game.ui.welcome;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.telralor.game.GameApp;
import com.telralor.game.esports.R;
import com.telralor.game.roots.NoTitlebarActivityRoot;

public class WelcomeActivity extends NoTitlebarActivityRoot {
	private long lastBackPressedMillis = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public WelcomeActivity() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected Fragment createFragment() {
		return new WelcomeFragment();
	}

	@Override
	public void onBackPressed() {
		// Example: a press at t shows the toast and records t; another at t+1500 ms exits, at
		// t+2500 ms it shows the toast again. Because the field starts at 0, the first press
		// always shows the toast.
		if (System.currentTimeMillis() - lastBackPressedMillis > 2000) {
			Toast.makeText(this, getString(R.string.exitapp_toast), Toast.LENGTH_SHORT).show();
			lastBackPressedMillis = System.currentTimeMillis();
		} else {
			GameApp.exitApp(this);
		}
	}

}
