/*
 * Callback contract through which a caller receives a Throwable.
 */
package com.umeng.analytics.defcon;

public interface ErrorCallback {
	void onError(final Throwable throwable);
}
