/*
 * Turns a pinch gesture into a zoom of the PhotoView around the pinch centre.
 */
package com.obnebex.common.view.image;

import android.view.ScaleGestureDetector;

/**
 * Passes two-finger zoom gestures to the PhotoView.
 */
class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    final PhotoView view;

    ScaleListener(PhotoView view) {
        this.view = view;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // The scale factor is relative to the previous event, so zoomBy compounds these steps;
        // true lets the detector measure the next step from this event.
        view.zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
        return true;
    }
}
