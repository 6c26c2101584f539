/*
 * Declares a completion callback with an optional message and a readiness check.
 */
package com.telralor.game.master;

public interface ResultCallback {
    void onDone(boolean success);

    void onDoneWithMessage(boolean success, String message);

    boolean isReady();
}
