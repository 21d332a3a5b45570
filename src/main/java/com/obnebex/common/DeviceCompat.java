/*
 * Wraps the SDK level test so callers ask one method whether the device runs API 21 or newer.
 */
package com.obnebex.common;

import android.os.Build;

/**
 * Platform version checks shared by the common classes.
 */
public final class DeviceCompat {

    private DeviceCompat() {
    }

    public static boolean isAtLeastLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
