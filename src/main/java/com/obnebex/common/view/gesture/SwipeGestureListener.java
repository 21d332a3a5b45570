/*
 * Turns gesture detector callbacks into swipe and scroll events on a SwipeTouchListener. A fling
 * is classified by its larger axis and reported as one of four directions only when both its
 * distance and its velocity along that axis exceed 100. Every scroll reports the horizontal
 * distance from the gesture's start point.
 */
package com.obnebex.common.view.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    final SwipeTouchListener owner;
    SwipeGestureListener(SwipeTouchListener owner) {
        this.owner = owner;
    }
    private static final int SWIPE_DISTANCE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    /**
     * Returning true makes the detector report the down event as handled, so the touch listener
     * keeps receiving the rest of the gesture.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;

        try {
            float diffY = e2.getY() - e1.getY(); float diffX = e2.getX() - e1.getX();

            // Equal distances count as vertical; e.g. diffX 150, diffY -40 and velocityX 300
            // report a right swipe.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX > 0)
                        owner.onSwipeRight();
                    else
                        owner.onSwipeLeft();
                }
            } else {
                if (Math.abs(diffY) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffY > 0)
                        owner.onSwipeDown();
                    else
                        owner.onSwipeUp();
                }
            }
            // True even when no threshold was met; false only when an exception was caught.
            result = true;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }


    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
        // Start x minus current x, so the delta is positive when the finger has moved left; e.g.
        // 200 to 150 gives 50.
        owner.onScrollDelta(event1.getX() - event2.getX());
        return true;
    }
}
