/*
 * Ticks every 500 ms on a single-thread scheduler once startTimer runs, each tick going through
 * TickRunnable, which adds 500 to elapsedMs and passes the total to the listener and then to the
 * subclass's onTick. The first tick runs at once and reports 500. startTimer resets the count to
 * zero and replaces the executor, and stopTimer shuts down the current one.
 */
package com.obnebex.gopro.timer;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Counts elapsed time in 500 ms ticks while running.
 */
public abstract class ElapsedTimer {

	private ScheduledExecutorService executor;
	private Runnable tickRunnable = new TickRunnable(this);

	TickListener listener;
	long elapsedMs;

	protected abstract void onTick(long elapsedMs);
	
	public ElapsedTimer() {
		executor = Executors.newSingleThreadScheduledExecutor();
	}

	protected void stopTimer() {
		executor.shutdownNow();
	}

	protected void startTimer() {
		elapsedMs = 0;
		executor = Executors.newSingleThreadScheduledExecutor();
		executor.scheduleAtFixedRate(tickRunnable, 0, 500, TimeUnit.MILLISECONDS);
	}
}
