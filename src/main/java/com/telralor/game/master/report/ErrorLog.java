/*
 * Keeps an in-memory text log that grows by one timestamped line per append until clear empties
 * it.
 */
package com.telralor.game.master.report;

import android.content.Context;

import com.telralor.game.chongnengbase.DateUtils2;
import com.telralor.game.roots.ContextHolder;

public class ErrorLog extends ContextHolder {
    private String log = "";

    public ErrorLog(Context c) {
        super(c);
    }

    @Override
    public void onStart() {

    }

    public void clear() {
        log = "";
    }

    public void append(String info) {
        // Each entry is the DateUtils2 result for the pattern HH:mm:ss:SSS, then two spaces, the
        // info text and a newline.
        log += String.format("%s  %s\n", DateUtils2.formatDate("HH:mm:ss:SSS"), info);
    }

    public String getLog() {
        return log;
    }

}
