/*
 * Callback contract for a wifi connection flow. Subclasses keep the context they were built with.
 * They are told when the flow starts or stops, when the requested SSID connects or is still
 * pending, when authentication fails, and when wifi is off.
 */
package com.obnebex.common.data.wifi;

import android.content.Context;
import android.os.Bundle;

public abstract class WifiConnectionListener {

    private final Context context;

    public WifiConnectionListener(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }

    protected abstract void onResult(ConnectionState state, Bundle extras);

    protected abstract void onConnected(String ssid);

    protected abstract void onWifiDisabled();

    public abstract void onStop();

    public abstract void onStart();

    public abstract void onAuthError(String ssid);

    protected abstract void onConnectionPending(String ssid);
}
