package com.obnebex.common.media;

import android.os.Build;

/**
 * A helper class that provides Android build specific functions.
 */
public class BuildChecks {

    /**
     * Returns {@code true} if the the OS is Android 4.3 or later.
     */
    public static boolean isApi18OrLater() {
        // JELLY_BEAN_MR2 is API level 18, matching the method name.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }
}
