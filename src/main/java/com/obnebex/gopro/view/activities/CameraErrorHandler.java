package com.obnebex.gopro.view.activities;

import android.os.Handler;

/**
 * Handler of the camera discovery screens, made on the UI thread in onCreate.
 */
class CameraErrorHandler extends Handler {

	final AbstractCameraDiscoverActivity activity;

	CameraErrorHandler(AbstractCameraDiscoverActivity activity) {
		this.activity = activity;
	}
}
