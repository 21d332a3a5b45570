/*
 * Handler that holds its discovery activity. It has no handleMessage override, so sent messages do
 * nothing and only posted Runnables run.
 */
package com.obnebex.gopro.view.activities;

import android.os.Handler;

/**
 * Handler of the camera discovery screens, made on the UI thread in onCreate.
 */
class DiscoveryHandler extends Handler {

	final AbstractCameraDiscoverActivity activity;

	DiscoveryHandler(AbstractCameraDiscoverActivity activity) {
		this.activity = activity;
	}
}
