/*
 * Receives the running elapsed time, in milliseconds, on each timer tick.
 */
package com.obnebex.gopro.timer;

public interface TickListener {

	void onTick(long elapsedMs);
}
