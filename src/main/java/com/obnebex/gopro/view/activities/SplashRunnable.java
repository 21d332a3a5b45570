/*
 * Runnable that starts DiscoverActivity and finishes the splash activity, unless the splash is
 * already finishing.
 */
package com.obnebex.gopro.view.activities;

import android.content.Intent;

/**
 * Leaves the splash screen for the camera discovery screen.
 */
class SplashRunnable implements Runnable {

	final SplashActivity activity;

	SplashRunnable(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// A splash already left (e.g. by a second resume) starts nothing more.
		if (activity.isFinishing()) {
			return;
		}
		activity.startActivity(new Intent(activity, DiscoverActivity.class));
		// Finishing removes the splash from the back stack, so Back from the discovery screen does
		// not return to it.
		activity.finish();
	}
}
