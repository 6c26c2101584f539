/*
 * Stand-in for the Umeng analytics SDK's session tracker (com.umeng.analytics.defcon.SessionTracker), which no
 * registry serves: one session id per process.
 */
package com.umeng.analytics.defcon;

import java.util.UUID;

public class SessionTracker {
    private static final SessionTracker INSTANCE = new SessionTracker();

    private final String sessionId = UUID.randomUUID().toString().replace("-", "");

    public static SessionTracker getInstance() {
        return INSTANCE;
    }

    public String getSessionId() {
        return sessionId;
    }
}
