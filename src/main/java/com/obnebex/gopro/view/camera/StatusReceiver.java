/*
 * Broadcast receiver tied to the control fragment that turns the watchdog's connection lost action
 * into pausing the player and its resumed action into starting it. Any other action is ignored.
 */
package com.obnebex.gopro.view.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obnebex.gopro.model.ConnectionWatchDog;

/**
 * Pauses the live preview while the connection to the camera is lost and starts it again, if the
 * tab is shown, when the connection resumes.
 */
class StatusReceiver extends BroadcastReceiver {
	final CameraControlFragment fragment;

	StatusReceiver(CameraControlFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Without a player there is nothing to pause or start, so the broadcast is dropped.
		if (fragment.player == null) {
			return;
		}
		if (ConnectionWatchDog.ACTION_CONNECTION_LOST.equals(intent.getAction())) {
			fragment.player.pause();
		} else if (ConnectionWatchDog.ACTION_CONNECTION_RESUMED.equals(intent.getAction())
				&& fragment.isVisible()) {
			fragment.player.start();
		}
	}
}
