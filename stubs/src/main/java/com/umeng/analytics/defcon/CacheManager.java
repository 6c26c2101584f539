/*
 * Stand-in for the Umeng analytics SDK's local cache (com.umeng.analytics.defcon.CacheManager), which no registry
 * serves. It keeps the events and errors waiting to be sent; DefconController drops them when its level says so.
 */
package com.umeng.analytics.defcon;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class CacheManager {
    private static CacheManager instance;

    private final List<Object> events = new ArrayList<Object>();
    private final List<Object> sessions = new ArrayList<Object>();
    private final List<Object> errors = new ArrayList<Object>();

    public static synchronized CacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    public synchronized void clearEvents() {
        events.clear();
    }

    public synchronized void clear(boolean clearSessions, boolean clearErrors) {
        if (clearSessions) {
            sessions.clear();
        }
        if (clearErrors) {
            errors.clear();
        }
    }
}
