package com.obnebex.common.data.network;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * Base for the version-specific switchers; subclasses decide how the preferred network is
 * selected.
 */
public abstract class NetworkSwitcher {

    ConnectivityManager connectivityManager;

    public NetworkSwitcher(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public abstract void useMobileNetwork();

    public abstract void useWifiNetwork();

    /**
     * Drops the network choice made by an earlier use call, so the system default applies again.
     */
    public abstract void disable();
}
