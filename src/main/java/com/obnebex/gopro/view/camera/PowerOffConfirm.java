package com.obnebex.gopro.view.camera;

import com.obnebex.gopro.api.Connectable;

/**
 * Run by ActionTask. isConnected sends the power-off command and returns its result.
 */
class PowerOffConfirm implements Connectable {

	final CameraControlFragment fragment;

	PowerOffConfirm(CameraControlFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean isConnected() {
		return fragment.camera.sendPowerCommand(false) ;
	}
}
