/*
 * Runnable that shows an elapsed time on the owner's shutter button; the milliseconds are cut to
 * whole seconds, so 1500 becomes 1 before formatting.
 */
package com.obnebex.gopro.timer;

import com.obnebex.gopro.recording.FormatUtils;

class ElapsedTextUpdater implements Runnable {

	final long elapsedMs;
	final ShutterController owner;
	
	ElapsedTextUpdater(ShutterController owner, long elapsedMs) {
		this.owner = owner;
		this.elapsedMs = elapsedMs;
	}
	
	@Override
	public void run() {
		owner.shutterButton.setText(FormatUtils.formatTime((int) (elapsedMs / 1000)));
	}
}
