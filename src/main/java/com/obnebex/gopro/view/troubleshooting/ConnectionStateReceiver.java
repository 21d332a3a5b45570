/*
 * Handles the connection-state broadcast for one CameraListAdapter. It reads the network name and
 * state from the intent and gives that state to each item whose address equals the name. It marks
 * every other item Disconnected, then redraws the list, and each adapter has its own receiver, so
 * both lists in the fragment are updated.
 */
package com.obnebex.gopro.view.troubleshooting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obnebex.common.data.wifi.ConnectionState;
import com.obnebex.gopro.connection.ConnectionTarget;

class ConnectionStateReceiver extends BroadcastReceiver {

    final CameraListAdapter adapter;

    ConnectionStateReceiver(CameraListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.obnebex.gopro.CONNECTION_STATE_CHANGED")) {
            String ssid = intent.getStringExtra("extra_ssid");
            ConnectionState state = (ConnectionState) intent.getSerializableExtra("camera_network_state");
            // Example: for items A and B and a broadcast for B in state Connecting, A becomes
            // Disconnected and B Connecting, whatever their states were before.
            for (int i = 0; i < adapter.getCount(); i++) {
                ConnectionTarget item = (ConnectionTarget) adapter.getItem(i);
                if (item.getAddress().equals(ssid)) {
                    item.setState(state);
                }
                else {
                    item.setState(ConnectionState.Disconnected);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }
}
