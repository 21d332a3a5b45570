/*
 * Runs each timer tick: adds 500 ms to the owner's count, then hands the new total to the
 * listener, if set, and to the owner's onTick.
 */
package com.obnebex.gopro.timer;

class TickRunnable implements Runnable {

	final ElapsedTimer owner;
	
	TickRunnable(ElapsedTimer owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.elapsedMs += 500;

		if (owner.listener != null) {
			owner.listener.onTick(owner.elapsedMs);
		}
		owner.onTick(owner.elapsedMs);
	}
}
