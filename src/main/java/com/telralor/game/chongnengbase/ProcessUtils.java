/*
 * Reads the current process and thread ids and looks up the current process name among the running
 * app processes.
 */
package com.telralor.game.chongnengbase;

import android.app.ActivityManager;
import android.content.Context;

public class ProcessUtils {
    public static int getPid() {
        int pid = android.os.Process.myPid();
        return pid;
    }

    public static int getTid() {
        int pid = android.os.Process.myTid();
        return pid;
    }

    public static String getProcessName(Context context) {
        int pid = ProcessUtils.getPid();
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches each running process against this process's pid; returns null if none matches.
        for (ActivityManager.RunningAppProcessInfo proc : am.getRunningAppProcesses()) {
            if (proc.pid == ProcessUtils.getPid()) {
                return proc.processName;
            }
        }
        return null;
    }
}
