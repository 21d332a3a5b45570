/*
 * Dialog click listener that opens the system Wi-Fi settings screen. Because it starts the intent
 * from the activity as context, the intent needs no new-task flag.
 */
package com.obnebex.gopro.view.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Fix button of the device troubleshooting dialog: opens the system Wi-Fi settings.
 */
class OpenWifiSettingsListener implements DialogInterface.OnClickListener {

	final CameraControlActivity activity;

	OpenWifiSettingsListener(CameraControlActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
	}
}
