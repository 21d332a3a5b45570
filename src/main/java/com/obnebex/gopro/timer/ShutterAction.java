package com.obnebex.gopro.timer;

import com.obnebex.gopro.api.CameraAction;

class ShutterAction implements CameraAction {

	final ShutterController owner;
	
	ShutterAction(ShutterController owner) {
		this.owner = owner;
	}
	
	@Override
	public boolean execute() {
    	// Asks for the opposite of the current isRecording state and reports whether setShutter
    	// succeeded.
    	return owner.camera.setShutter(!owner.camera.isRecording());
	}	
}
