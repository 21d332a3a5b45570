/*
 * Applies connection-state broadcasts to the discovery list. The first camera whose address equals
 * the broadcast's SSID becomes the selected camera and takes the new state.
 */
package com.obnebex.gopro.view.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obnebex.common.data.wifi.ConnectionState;
import com.obnebex.gopro.connection.ConnectionTarget;

class ConnectionStateReceiver extends BroadcastReceiver {
    final DiscoveryAdapter adapter;

    ConnectionStateReceiver(DiscoveryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Broadcasts with any other action are ignored.
        if (intent.getAction().equals("com.obnebex.gopro.CONNECTION_STATE_CHANGED")) {
            String ssid = intent.getStringExtra("extra_ssid");
            ConnectionState state = (ConnectionState) intent.getSerializableExtra("camera_network_state");
            for (int x = 0; x < adapter.getItemCount(); x++) {
                ConnectionTarget cam = adapter.getCamera(x);
                if (cam.getAddress().equals(ssid)) {
                    // A different camera that was selected before is first marked Disconnected, so
                    // only one card shows as selected.
                    if (adapter.selectedPosition != x && adapter.selectedPosition != -1) {
                        adapter.getCamera(adapter.selectedPosition).setState(ConnectionState.Disconnected);
                        adapter.notifyItemChanged(adapter.selectedPosition);
                    }

                    adapter.selectedPosition = x;
                    cam.setState(state);
                    adapter.notifyItemChanged(x);
                    // Only the first matching camera is updated; if no camera matches, nothing
                    // changes.
                    break;
                }
            }
        }
    }
}
