/*
 * Keeps the Context given at construction and returns it unchanged.
 */
package com.telralor.game.roots;

import android.content.Context;

public class ContextRef {
	private Context context;

	public ContextRef(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}
}
