/*
 * Receives camera scan broadcasts, turns each Bundle in the list extra into a ConnectionTarget and
 * hands the whole list to the activity's updateScanResults, keeping the scan order.
 */
package com.obnebex.gopro.view.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obnebex.gopro.connection.ConnectionTarget;

import java.util.ArrayList;
import java.util.List;

class CameraScanReceiver extends BroadcastReceiver {

	final AbstractCameraDiscoverActivity activity;

	CameraScanReceiver(AbstractCameraDiscoverActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The extra is a list of Bundles, one per camera; when it is missing, no update is sent.
		List<Bundle> scanBundles = intent.getParcelableArrayListExtra("extra_camera_scan_results");

		// An empty list extra still produces a call, with an empty list.
		if (scanBundles != null) {
			List<ConnectionTarget> scanResults = new ArrayList<>();

			for (Bundle bundle : scanBundles) {
				ConnectionTarget target = ConnectionTarget.fromBundle(bundle);
				scanResults.add(target);
			}

			activity.updateScanResults(scanResults);
		}
	}
}
