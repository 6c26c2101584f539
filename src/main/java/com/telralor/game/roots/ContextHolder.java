/*
 * Stores a Context for subclasses and gives them empty onStart, onStop and onDestroy hooks to
 * override.
 */
package com.telralor.game.roots;

import android.content.Context;

public class ContextHolder {

	protected Context context;

	public ContextHolder(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void onStart() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}
}
