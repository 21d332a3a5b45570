/*
 * Runnable that, unless cancelled before it runs, asks a controller to start its init thread with
 * the stored what, arg1 and handler.
 */
package com.obnebex.gopro.model;

import android.os.Handler;

import java.lang.ref.WeakReference;

class DelayedCallback implements Runnable {

    private final Handler handler;
    /**
     * Held weakly, so the pending callback does not keep the controller reachable; if the
     * controller was collected, run does nothing.
     */
    private final WeakReference<CameraController> controllerRef;
    private final int arg1;
    private final int what;
    boolean cancelled = false;

    public DelayedCallback(final int what, final int arg1, final Handler handler, final CameraController controller){
        this.what = what;
        this.arg1 = arg1;
        this.handler = handler;
        this.controllerRef = new WeakReference<CameraController>(controller);
    }

    public void cancel(){
       cancelled = true;
    }

    @Override
    public void run() {
        if( !cancelled ) {
            CameraController c = this.controllerRef.get();

            if (null != c) {
                c.startInitThread(this.what, this.arg1, this.handler);
            }
        }
    }

}
