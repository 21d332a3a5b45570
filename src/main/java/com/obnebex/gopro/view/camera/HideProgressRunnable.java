/*
 * Runnable that hides the owning control fragment's buffering indicator when it runs, for example
 * when posted to a handler.
 */
package com.obnebex.gopro.view.camera;

/**
 * Used to hide the progress indicator.
 */
class HideProgressRunnable implements Runnable {
    final CameraControlFragment owner;

    HideProgressRunnable(CameraControlFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.setBufferingVisible(false);
    }
}
