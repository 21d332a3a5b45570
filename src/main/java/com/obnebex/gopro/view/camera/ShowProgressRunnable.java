/*
 * Runnable that shows the owning control fragment's buffering indicator when it runs, for example
 * when posted to a handler.
 */
package com.obnebex.gopro.view.camera;

/**
 * Used to show the progress indicator.
 */
class ShowProgressRunnable implements Runnable {
    final CameraControlFragment owner;

    ShowProgressRunnable(CameraControlFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.setBufferingVisible(true);
    }
}
