package com.obnebex.gopro.view.layout;

/**
 * A throttled action which is allowed to run only after the specified minimum interval.
 *
 * @param <T> The input arguments for the underlying method.
 */
public abstract class ThrottledAction<T> {

    /**
     * A float interval, so fractional milliseconds are allowed in the comparison.
     */
    private float minIntervalMillis;
    /**
     * Zero means never run or reset, so the next call passes for any interval below the current
     * epoch time.
     */
    private long lastRunTime;

    public ThrottledAction(float minIntervalMillis) {
        this.minIntervalMillis = minIntervalMillis;
    }

    /**
     * Reset the internal timer.
     * The method can be run successfully immediately after this method returns.
     */
    public void reset() {
        lastRunTime = 0;
    }

    /**
     * The underlying method to perform.
     */
    public abstract void execute(T... arguments);

    /**
     * Gate for the actual execution, which is allowed to run only after the minimum interval has passed.
     * The passed arguments are used to invoke the method.
     */
    @SafeVarargs
    public final void throttle(T... arguments) {
        final long time = System.currentTimeMillis();

        // Strictly greater: with a 500 ms interval, a call exactly 500 ms after the last run is
        // dropped.
        if (time - lastRunTime > minIntervalMillis) {
            lastRunTime = time;
            execute(arguments);
        }
    }
}
