package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the event hit builder: category, action, label and value.
 */
public class q {

    private final Map<String, String> hit = new HashMap<String, String>();

    public q() {
        hit.put("&t", "event");
    }

    /** Sets the category. */
    public q a(String category) {
        hit.put("&ec", category);
        return this;
    }

    /** Sets the action. */
    public q b(String action) {
        hit.put("&ea", action);
        return this;
    }

    /** Sets the label. */
    public q c(String label) {
        hit.put("&el", label);
        return this;
    }

    /** Sets the value. */
    public q a(long value) {
        hit.put("&ev", Long.toString(value));
        return this;
    }

    /** Builds the hit. */
    public Map<String, String> a() {
        return new HashMap<String, String>(hit);
    }
}
