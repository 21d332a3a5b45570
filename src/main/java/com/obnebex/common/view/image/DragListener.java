/*
 * Turns a one-finger scroll gesture into a move of the PhotoView's image.
 */
package com.obnebex.common.view.image;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Passes one-finger drags to the PhotoView.
 */
class DragListener extends GestureDetector.SimpleOnGestureListener {

    final PhotoView view;

    DragListener(PhotoView view) {
        this.view = view;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // GestureDetector gives the distance as previous minus current position, so it is negated
        // to follow the finger.
        view.moveBy(-distanceX, -distanceY);
        return true;
    }
}
