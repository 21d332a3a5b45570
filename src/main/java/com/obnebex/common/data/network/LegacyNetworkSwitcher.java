/*
 * Switches networks on pre-Lollipop devices by setting the deprecated system-wide network
 * preference. Each use call makes mobile or wifi the preferred type, and disable restores the
 * platform default preference. Every call takes effect at once, with no callback and no pending
 * state to track.
 */
package com.obnebex.common.data.network;

import android.content.Context;
import android.net.ConnectivityManager;

public class LegacyNetworkSwitcher extends NetworkSwitcher {

    ConnectivityManager connectivityManager;
    Context context;

    public LegacyNetworkSwitcher(Context context) {
        super(context);
        this.context = context;
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void useMobileNetwork() {
        connectivityManager.setNetworkPreference(ConnectivityManager.TYPE_MOBILE);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void useWifiNetwork() {
        connectivityManager.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void disable() {
        connectivityManager.setNetworkPreference(ConnectivityManager.DEFAULT_NETWORK_PREFERENCE);
    }
}
