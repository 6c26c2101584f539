/*
 * Base for background jobs. Subclasses put their work in doWork, which doInBackground runs off the
 * UI thread, optionally after a fixed delay. Callers start the task through launch, which picks
 * the thread-pool executor or the default execute according to a ResourceUtils setting.
 */
package com.telralor.game.master;

import android.content.Context;
import android.os.AsyncTask;

import com.telralor.game.util.ResourceUtils;

public abstract class BaseAsyncTask extends AsyncTask<Void, Void, Void> {
	protected Context context;
	private boolean sleepBeforeRun = false;

	public BaseAsyncTask(Context context) {
		this.context = context;
	}

	public void setSleepBeforeRun(boolean need) {
		sleepBeforeRun = need;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			if (sleepBeforeRun) {
				// The delay is 2000 ms; if the sleep is interrupted, doWork is skipped.
				Thread.sleep(2000);
			}

			doWork();
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}

	public void launch() {
    if (ResourceUtils.useParallelExecutor()) {
        executeOnExecutor(THREAD_POOL_EXECUTOR);
		} else {
        execute();
		}
	}

	/**
	 * Do some work.
	 * Runs on a background thread. 
	 */
	protected abstract void doWork();
}
