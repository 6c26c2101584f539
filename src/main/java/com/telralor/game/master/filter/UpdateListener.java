/*
 * Single-method callback that signals an update without passing any data.
 */
package com.telralor.game.master.filter;

public interface UpdateListener {
	void onUpdate();
}
