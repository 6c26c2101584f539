/*
 * Runs repeating timers keyed by int id on the main looper and reports each firing and each cancel
 * to one listener. The map holds each id's current task, and a posted task that is no longer its
 * id's entry returns at once. Scheduling an id again therefore replaces its timer without an
 * onTimerStopped call.
 */
package com.telralor.game.util;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

// 定时器: 按 id 调度, 回调在主线程执行
public class TimerScheduler {

    public interface TimerListener {
        void onTimerFired(int id);

        default void onTimerStopped(int id) {
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SparseArray<Runnable> timers = new SparseArray<Runnable>();
    private final TimerListener listener;

    public TimerScheduler(TimerListener listener) {
        this.listener = listener;
    }

    // delayMs 后首次触发, 之后每 periodMs 触发一次, 直到 cancel
    public void schedule(final int id, int delayMs, final int periodMs) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (timers.get(id) != this) {
                    return;
                }
                listener.onTimerFired(id);
                // This is checked again because the listener may cancel or reschedule this id
                // while it fires; only a task that is still current reposts itself.
                if (timers.get(id) == this) {
                    handler.postDelayed(this, periodMs);
                }
            }
        };
        timers.put(id, task);
        handler.postDelayed(task, delayMs);
    }

    public void cancel(int id) {
        Runnable task = timers.get(id);
        if (task == null) {
            return;
        }
        timers.remove(id);
        handler.removeCallbacks(task);
        listener.onTimerStopped(id);
    }
}
