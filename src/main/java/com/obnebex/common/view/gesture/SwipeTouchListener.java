/*
 * Sends touch events to a GestureDetector driven by a SwipeGestureListener, which calls the swipe
 * and scroll hooks here. Those hooks are empty, so a subclass overrides them to react.
 */
package com.obnebex.common.view.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener {


    private final GestureDetector detector;

    public SwipeTouchListener(Context context) {
        detector = new GestureDetector(context, new SwipeGestureListener(this));
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeDown() {
    }

    public void onSwipeUp() {
    }

    public void onScrollDelta(float delta) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    /**
     * Same routing as onTouch, for callers that pass events in directly instead of registering a
     * view listener.
     */
    public boolean handleTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }


}
