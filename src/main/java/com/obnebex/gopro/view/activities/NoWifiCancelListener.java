/*
 * Dialog click listener that only dismisses the dialog and leaves Wi-Fi as it was, for any button
 * index.
 */
package com.obnebex.gopro.view.activities;

import android.content.DialogInterface;

/**
 * Cancel button of the Wi-Fi disabled dialog.
 */
class NoWifiCancelListener implements DialogInterface.OnClickListener {

	final DiscoverActivity activity;

	NoWifiCancelListener(DiscoverActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
