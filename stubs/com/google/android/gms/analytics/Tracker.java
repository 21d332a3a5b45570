package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the analytics tracker: it keeps the screen name and the hits it is given and
 * sends nothing.
 */
public class Tracker {

    private final int configResId;
    private final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private volatile String screenName;
    private volatile boolean exceptionReporting;

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    /** Turns reporting of uncaught exceptions on or off. */
    public void enableExceptionReporting(boolean enabled) {
        // Only the flag is kept; no handler for uncaught exceptions is installed, as the library's
        // tracker would install one.
        exceptionReporting = enabled;
    }

    /** Sets the screen name that later hits belong to. */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** Sends one hit built by a hit builder. */
    public void send(Map<String, String> hit) {
        if (screenName != null && !hit.containsKey("&cd")) {
            hit.put("&cd", screenName);
        }
        hits.add(hit);
    }

    /** The hits sent so far. */
    public List<Map<String, String>> getHits() {
        return new ArrayList<Map<String, String>>(hits);
    }
}
