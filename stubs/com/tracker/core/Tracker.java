package com.tracker.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the crash-report flag tracker (not served by any registry): it keeps the last value
 * set for each flag and sends nothing.
 */
public final class Tracker {

    private static final Map<String, Boolean> flags = Collections.synchronizedMap(new HashMap<String, Boolean>());

    private Tracker() {
    }

    public static void setFlag(String name, boolean value) {
        flags.put(name, value);
    }
}
