/*
 * Camera action that calls sendPowerCommand with false on the fragment's camera and returns that
 * call's result.
 */
package com.obnebex.gopro.view.camera;

import com.obnebex.gopro.api.CameraAction;

/**
 * Run by ActionTask. execute sends the power-off command and returns its result.
 */
class PowerOffCommand implements CameraAction {

	final CameraControlFragment fragment;

	PowerOffCommand(CameraControlFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean execute() {
		return fragment.camera.sendPowerCommand(false) ;
	}
}
