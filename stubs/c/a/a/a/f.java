package c.a.a.a;

import android.content.Context;

/**
 * Stand-in for the crash-reporting kits' starter (not served by any registry): it records that
 * kits were started; nothing is sent anywhere.
 */
public class f {

    private static boolean initialized;

    /** Starts the given kits. */
    public static void a(Context context, Object... kits) {
        initialized = true;
    }

    /** Whether kits were started. */
    public static boolean i() {
        return initialized;
    }
}
