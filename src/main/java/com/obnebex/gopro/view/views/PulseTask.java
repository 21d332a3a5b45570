/*
 * Swaps the shutter button's transition background between forward and reverse each second, then
 * reposts itself on the button's handler until removed.
 */
package com.obnebex.gopro.view.views;

import android.graphics.drawable.TransitionDrawable;

class PulseTask implements Runnable {

    final ShutterButton button;

    PulseTask(ShutterButton button) {
        this.button = button;
    }

    @Override
    public void run() {
        // This cast assumes the background is the transition that startAnimation installed.
        TransitionDrawable animation = (TransitionDrawable) button.animationButton.getBackground();
        if (button.pulseState == 1) {
            animation.startTransition(1000);
            button.pulseState = 0;
        } else {
            animation.reverseTransition(1000);
            button.pulseState = 1;
        }
        button.handler.postDelayed(this, 1000);
    }
}
