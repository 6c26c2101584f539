// Stand-in for Umeng analytics' com.umeng.analytics.GlobalProperties (not in the served analytics 8.0.0 /
// common 2.0.0 jars). Holds the properties attached to every analytics session; the app sets none, so the
// session properties are an empty JSON object.
package com.umeng.analytics;

import org.json.JSONObject;

public class GlobalProperties {

    private static final GlobalProperties INSTANCE = new GlobalProperties();

    private final JSONObject sessionProperties = new JSONObject();

    public static GlobalProperties getInstance() {
        return INSTANCE;
    }

    public JSONObject getSessionProperties() {
        return sessionProperties;
    }
}
