/*
 * Headless fragment that decides where launch goes on each resume. When the show-welcome setting
 * is on, it clears that setting and opens WelcomeActivity; otherwise it finishes the host
 * activity.
 */
package com.telralor.game.ui.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.game.GameApp;
import com.telralor.game.roots.FragmentRoot;

public class LaunchFragment extends FragmentRoot {

	public LaunchFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The flag is cleared before startActivity, so the next resume of this fragment finishes
		// the activity instead of opening the welcome screen again.
		if ( GameApp.getAppSettings(this.getActivity()).isShowWelcome() ) {
			GameApp.getAppSettings(this.getActivity()).setShowWelcome(false);
			Intent intent = new Intent(this.getActivity(),
					WelcomeActivity.class);
			startActivity(intent);

		} else {
			this.getActivity().finish();
		}
	}
	
	@Override
	public void refresh(int nOpType) {

	}
	
		@Override
	public View createContentView(LayoutInflater inflater,
			@android.support.annotation.Nullable ViewGroup container,
			@android.support.annotation.Nullable Bundle savedInstanceState) {
		// No view is created; the fragment acts only in onResume.
		return null;
	}
}
