/*
 * ServiceConnection that stores the bound service on the activity and gives it the activity's
 * connectionHandler as its listener. It clears that reference when the connection drops.
 */
package com.obnebex.gopro.view.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.obnebex.common.data.wifi.WifiBinder;

/**
 * Hands the bound WifiConnectionService to the activity and attaches the activity's connection
 * listener to it.
 */
class WifiServiceConnection implements ServiceConnection {

	final AbstractCameraDiscoverActivity activity;

	WifiServiceConnection(AbstractCameraDiscoverActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The cast holds only for an in-process binding whose binder is a WifiBinder.
		activity.wifiService = ((WifiBinder) service).getService();
		activity.wifiService.setListener(activity.connectionHandler);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// After this, activity code must check wifiService for null.
		activity.wifiService = null;
	}
}
