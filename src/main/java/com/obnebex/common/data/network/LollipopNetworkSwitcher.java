package com.obnebex.common.data.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

/**
 * The lint check is suppressed because NetworkSwitcherFactory creates this class only on Lollipop
 * and later.
 */
@SuppressLint("NewApi")
public class LollipopNetworkSwitcher extends NetworkSwitcher {

    ConnectivityManager networkManager;
    Context context;
    ConnectivityManager.NetworkCallback callback;
    /**
     * Whether the callback is registered and still waits for its first network.
     */
    boolean pending;

    public LollipopNetworkSwitcher(Context context) {
        super(context);
        this.context = context;
        this.networkManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both requests share this one callback, which unregisters itself after the first network
        // becomes available. A new request replaces one still pending, as one callback cannot be
        // registered twice.
        this.callback = new DefaultNetworkCallback(this);
    }

    @Override
    public void useMobileNetwork() {
        NetworkRequest.Builder requestBuilder = new NetworkRequest.Builder();
        // Only networks using the cellular transport and offering internet match this request.
        requestBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        requestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        NetworkRequest request = requestBuilder.build();
        if (pending) networkManager.unregisterNetworkCallback(callback);
        pending = true;
        networkManager.registerNetworkCallback(request, callback);
    }

    @Override
    public void useWifiNetwork() {
        NetworkRequest.Builder requestBuilder = new NetworkRequest.Builder();
        // Only networks using the wifi transport match this request.
        requestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        NetworkRequest request = requestBuilder.build();
        if (pending) networkManager.unregisterNetworkCallback(callback);
        pending = true;
        networkManager.registerNetworkCallback(request, callback);
    }

    @Override
    public void disable() {
        // The binding made by DefaultNetworkCallback is process-wide, so any switcher can undo it.
        ConnectivityManager.setProcessDefaultNetwork(null);
    }
}
