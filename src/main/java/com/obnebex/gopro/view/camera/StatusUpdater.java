/*
 * Wraps updateStatusViews as a Runnable so GeneralExtended messages can be posted to the UI
 * thread.
 */
package com.obnebex.gopro.view.camera;

class StatusUpdater implements Runnable {

	final CameraControlFragment fragment;

	StatusUpdater(CameraControlFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.updateStatusViews();
	}
}
