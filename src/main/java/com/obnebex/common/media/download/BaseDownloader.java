/*
 * Runs a small state machine for downloaders. Start installs a fresh StartedState, forwards start
 * through it to the delegate state, then calls the subclass onStarted hook. Stop and finish both
 * return to the shared idleState, so a later finish does nothing until the next start. The buffer
 * pool is stored only so that stop can skip onStop while no pool has been set.
 */
package com.obnebex.common.media.download;

import com.obnebex.common.media.BufferPool;
import com.obnebex.common.media.log.Logger;

public abstract class BaseDownloader implements Downloader, DownloadMarker {

    private static final Logger logger = Logger.forTag("BaseDownloader");

    /**
     * Download initial state.
     */
    final DownloadState idleState = new IdleState(this);

    /**
     * Current state (idle, started).
     */
    DownloadState state = idleState;

    /**
     * Delegation of state methods.
     */
    DownloadState delegate;

    private BufferPool bufferPool;

    public BaseDownloader(DownloadState stateDelegate) {
        if (stateDelegate == null) {
            // With no delegate given, a StoppedState is used, so forwarding from the started state
            // does nothing.
            delegate = new StoppedState(this);
        } else {
            delegate = stateDelegate;
        }
    }

    protected abstract void onStop();

    protected abstract void onStarted();

    @Override
    public void start() {
        logger.info("Start downloading");
        // A new StartedState on every start; onStart forwards start to the delegate before
        // onStarted runs.
        state = new StartedState(this);
        onStart();
        onStarted();
    }

    protected void onStart() {
        state.start();
    }

    @Override
    public void stop() {
        logger.info("Stop downloading");
        state = idleState;
        // Until setBufferPool has been called, stop still resets the state but never calls onStop.
        if (bufferPool == null) {
            logger.warn("Byte buffer is null");
        } else {
            onStop();
        }
    }

    protected void restart() {
        stop();
        start();
    }

    @Override
    public void finish() {
        // In the started state this reaches the delegate's finish; in idle it does nothing; either
        // way the state ends as idle.
        state.finish();
        state = idleState;
    }

    @Override
    public void setBufferPool(BufferPool bufferPool) {
        this.bufferPool = bufferPool;
    }
}
