/*
 * Lets messages be queued on, and removed from, a separate Handler, while they are still delivered
 * on the delegate's thread.
 */
package com.obnebex.gopro.handler;

import android.os.Handler;
import android.os.Message;

/**
 * Handler on the delegate's looper that hands every message on to the delegate, so queued
 * messages can be removed here without touching the delegate's own queue.
 */
public class StatefulHandler extends Handler {

    private final Handler delegate;

    public StatefulHandler(Handler delegate) {
        // Sharing the delegate's looper makes handleMessage run on the same thread the delegate
        // uses.
        super(delegate.getLooper());
        this.delegate = delegate;
    }

    @Override
    public void handleMessage(Message msg) {
        // dispatchMessage gives the delegate's callback the first chance, then its handleMessage.
        // A Runnable posted here runs on this handler and never reaches this method.
        delegate.dispatchMessage(msg);
    }
}
