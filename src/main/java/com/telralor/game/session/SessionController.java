/*
 * Implements BaseActivityCallback for a stored context, tracks two one-way flags (started, then
 * page shown) and owns a lazily created ModuleManager. Only onResume and getContext among the
 * callback methods do anything.
 */
package com.telralor.game.session;

import android.content.Context;
import android.content.res.Configuration;

import com.telralor.game.chongnengbase.BaseActivityCallback;
import com.telralor.game.master.ModuleManager;

public class SessionController implements BaseActivityCallback {
	private ModuleManager master;
	private boolean started = false;
	private boolean pageShown = false;
	private Context context;
	
	public SessionController(Context context) {
		this.context = context;
	}
	
	// -------------------------------------------
	// BaseActivityCallback 接口
	@Override
	public Context getContext() {
		return this.context;
	}

	@Override
	public void initialize() {
	}

	@Override
	public void setContentLayout(int layoutID) {
	}

	@Override
	public void onResume() {
		// Has no effect until markStarted has been called, so a resume before the start leaves
		// pageShown false.
		this.markPageShown();
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}
	//-------------------------------------------

	
	public void markStarted() {
		if(!this.started) {
			this.started = true;
		}
	}
	
	public void markPageShown() {
		// pageShown can become true only after started, and neither flag is ever reset.
		if(this.started) {
			if(!this.pageShown) {
				this.pageShown = true;
			}
		}
	}

	public ModuleManager getMaster() {
		if(this.master == null) {
			this.master = new ModuleManager(this.getContext());
		}
		return this.master;
	}
	
	public void releaseMaster() {
		if(this.master != null) {
			// The reference is kept after releaseAll, so a later getMaster returns the same
			// released manager and does not create a new one.
			this.master.releaseAll();
		}
	}
}
