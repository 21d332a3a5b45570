/*
 * Runnable that clears the connecting flag of the activity's camera adapter when it runs.
 */
package com.obnebex.gopro.view.activities;

/**
 * Ends the connecting state of the camera list once the camera screen is opened.
 */
class HideSpinnerRunnable implements Runnable {

	final DiscoverActivity activity;

	HideSpinnerRunnable(DiscoverActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.cameraAdapter.setConnecting(false);
	}
}
