/*
 * The static setters write to the most recently constructed instance and drop their values while
 * none exists.
 */
package com.crashlytics.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the crash-reporting kit (not served by any registry). It keeps the log lines,
 * exceptions and keys it is given, writes the log lines to LogCat, and sends nothing.
 */
public class Crashlytics {

    private static Crashlytics instance;

    /** The kit's core: log lines and caught exceptions. */
    public final Core core = new Core();

    private final Map<String, Object> keys = Collections.synchronizedMap(new HashMap<String, Object>());

    public Crashlytics() {
        instance = this;
    }

    /** The kit started last, or null before any. */
    public static Crashlytics getInstance() {
        return instance;
    }

    public static void setString(String key, String value) {
        if (instance != null) {
            instance.keys.put(key, value);
        }
    }

    public static void setInt(String key, int value) {
        if (instance != null) {
            instance.keys.put(key, value);
        }
    }

    public static class Core {

        private final List<String> lines = Collections.synchronizedList(new ArrayList<String>());
        private final List<Throwable> exceptions = Collections.synchronizedList(new ArrayList<Throwable>());

        public void log(int priority, String tag, String message) {
            lines.add(tag + ": " + message);
            Log.println(priority, tag, String.valueOf(message));
        }

        public void logException(Throwable throwable) {
            exceptions.add(throwable);
        }
    }
}
