package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for the crash-reporting kits' starter (not served by any registry): it records that
 * kits were started; nothing is sent anywhere.
 */
public class Fabric {

    private static boolean initialized;

    /** Starts the given kits. */
    public static void with(Context context, Object... kits) {
        // The kits are never started; only the flag is set.
        initialized = true;
    }

    /** Whether kits were started. */
    public static boolean isInitialized() {
        return initialized;
    }
}
