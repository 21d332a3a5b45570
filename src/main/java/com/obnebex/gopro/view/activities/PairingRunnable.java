/*
 * Calls showPairing; onSelectionChanged posts it with runOnUiThread so the view change runs on the
 * UI thread.
 */
package com.obnebex.gopro.view.activities;

class PairingRunnable implements Runnable {
	final AbstractCameraDiscoverActivity activity;

	PairingRunnable(AbstractCameraDiscoverActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.showPairing();
	}
}
