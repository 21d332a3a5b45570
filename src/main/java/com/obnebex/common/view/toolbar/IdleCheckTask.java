/*
 * Runnable the idle timer posts with a delay; it calls the listener with false once idle time
 * exceeds 3000 ms.
 */
package com.obnebex.common.view.toolbar;

class IdleCheckTask implements Runnable {

	final IdleTimer timer;
	
	IdleCheckTask(IdleTimer timer) {
		this.timer = timer;
	}

	@Override
	public void run() {
		if( timer.getIdleTime() > 3000L ) {
			timer.listener.onIdleChanged(false);
		}
	}

}
