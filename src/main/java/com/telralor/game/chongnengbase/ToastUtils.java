/*
 * Shows text or custom-view toasts on the main thread. Both methods pass their work to a handler
 * bound to the main looper and share one static Toast under a lock. Text toasts reuse it when
 * present, while custom toasts replace it with a new instance.
 */
package com.telralor.game.chongnengbase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

public class ToastUtils {
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    
    private static Toast toast = null;
    private static Object  toastLock = new Object();


    public static void showToast(final Context context, final String content) {
        if (content == null) {
            return;
        }

        showToast(context, content, 1000);
    }

    public static void showToast(final Context context, final String message, final int duration) {



        // The new thread only posts to the main handler, so the toast itself is always touched on
        // the main thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        synchronized (toastLock) {
                            if (toast != null) {
                                toast.setText(message);
                                toast.setDuration(duration);
                            } else {
                                toast = Toast.makeText(context, message, duration);
                            }

                            toast.show();
                        }
                    }
                });

            }
        }).start();
    }


    public static void showCustomToast(final Context context, final View customView, final int duration) {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
            	
            	synchronized (toastLock) {
            		
            		// Always builds a fresh toast, which then becomes the shared one that later
            		// text toasts reuse.
            		toast = new Toast(context);
            		toast.setView(customView);
            		toast.setDuration(duration);
            		toast.show();
            	}
            	
            }
        });

    }
}
