/*
 * Dialog click listener that asks the GoProWifiManager singleton to turn Wi-Fi on and then closes
 * the dialog. It neither waits for nor checks whether Wi-Fi actually came on.
 */
package com.obnebex.gopro.view.activities;

import android.content.DialogInterface;

import com.obnebex.gopro.wifi.GoProWifiManager;

/**
 * "Turn on" button of the Wi-Fi disabled dialog.
 */
class NoWifiEnableListener implements DialogInterface.OnClickListener {

	final DiscoverActivity activity;

	NoWifiEnableListener(DiscoverActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		GoProWifiManager.getInstance().setWifiEnabled(true);
		dialog.dismiss();
	}
}
