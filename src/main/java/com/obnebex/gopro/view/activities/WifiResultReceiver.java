/*
 * Broadcast receiver that branches on the intent. The password-request action goes to
 * requestPassword; any other intent is read for its integer result. A result of 1 builds and
 * starts a camera controller, and every other value, including a missing extra, ends the attempt.
 */
package com.obnebex.gopro.view.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.obnebex.gopro.model.CameraController;

/**
 * Receives the results of WifiConnectionService: a joined camera network starts the camera
 * controller, any other result ends the connection attempt, and a network that needs a password
 * asks the user for it.
 */
class WifiResultReceiver extends BroadcastReceiver {

	final AbstractCameraDiscoverActivity activity;

	WifiResultReceiver(AbstractCameraDiscoverActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.obnebex.gopro.ACTION_REQUEST_PASSWORD".equals(intent.getAction())) {
			activity.requestPassword();
			return;
		}

		// 1 = connected; 2 = timed out, 3 = Wi-Fi disabled or request pending, 4 = connect failed
		int result = intent.getIntExtra("extra-result", 0);
		AbstractCameraDiscoverActivity.LOG.debug("Wifi result: " + result);
		if (result == 1) {
			// The same start as for a stub target; CameraReady then leads on.
			activity.cameraModel = CameraController.createInstance(activity);
			// The activity is registered as an observer before initialize, so it is already
			// observing when the controller starts.
			activity.cameraModel.addCameraObserver(activity);
			// new Handler() binds to the looper of the thread running onReceive.
			activity.cameraModel.initialize(0, 1, new Handler());
			activity.onConnectionReady();
		} else {
			activity.onConnectionLost();
		}
	}
}
