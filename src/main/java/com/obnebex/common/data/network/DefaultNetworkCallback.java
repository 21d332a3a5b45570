/*
 * Reacts to the first network that matches a LollipopNetworkSwitcher request. It makes that
 * network the process default, clears the owner's pending flag and unregisters itself, so later
 * matches are ignored until the next request.
 */
package com.obnebex.common.data.network;

import android.net.ConnectivityManager;
import android.net.Network;

class DefaultNetworkCallback extends ConnectivityManager.NetworkCallback {

    final LollipopNetworkSwitcher owner;

    DefaultNetworkCallback(LollipopNetworkSwitcher manager) {
        this.owner = manager;
    }

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        // bind the whole process to the network that became available
        ConnectivityManager.setProcessDefaultNetwork(network);
        // Cleared first so the owner's next request does not try to unregister this callback a
        // second time.
        owner.pending = false;
        owner.networkManager.unregisterNetworkCallback(this);
    }
}
