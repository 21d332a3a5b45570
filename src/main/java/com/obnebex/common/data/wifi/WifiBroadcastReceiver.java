/*
 * Forwards each received intent, with its context, to the service's onReceive, so all Wi-Fi event
 * handling lives in the service; the receiver keeps no state of its own.
 */
package com.obnebex.common.data.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the Wi-Fi broadcasts the service registered for to the service.
 */
class WifiBroadcastReceiver extends BroadcastReceiver {

    final WifiConnectionService owner;

    WifiBroadcastReceiver(WifiConnectionService owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        owner.onReceive(context, intent);
    }
}
