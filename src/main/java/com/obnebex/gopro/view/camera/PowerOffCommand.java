package com.obnebex.gopro.view.camera;

import com.obnebex.gopro.c.a.api.Connectable;

/**
 * Run by ActionTask. isConnected sends the power-off command and returns its result.
 */
class PowerOffCommand implements Connectable {

	final CameraControlFragment fragment;

	PowerOffCommand(CameraControlFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean isConnected() {
		return fragment.camera.sendPowerCommand(false) ;
	}
}
