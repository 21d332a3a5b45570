/*
 * Wraps updateModeIcon as a Runnable so Mode messages can be posted to the UI thread.
 */
package com.obnebex.gopro.view.camera;

class ModeIconUpdater implements Runnable {

	final CameraControlFragment fragment;

	ModeIconUpdater(CameraControlFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.updateModeIcon();
	}
}
