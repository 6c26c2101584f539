/*
 * Callback contract for server-list loads: onResult receives the outcome, and isActive decides
 * whether it is delivered.
 */
package com.telralor.game.master.callback;

public interface ServerlistListener {
	public void onResult(Object sender, boolean result);
	public boolean isActive();
}
