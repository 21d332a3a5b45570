/*
 * Picks the network switcher for the running platform: the request-based switcher on Lollipop (API
 * 21) and later, and the preference-based one on older versions.
 */
package com.obnebex.common.data.network;

import android.content.Context;
import android.os.Build;

public abstract class NetworkSwitcherFactory {

    public static NetworkSwitcher create(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new LollipopNetworkSwitcher(context);
        } else {
            return new LegacyNetworkSwitcher(context);
        }
    }
}
