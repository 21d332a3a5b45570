/*
 * A one-shot pre-draw listener that replays a pending visibility change on the button once layout
 * has given it a size. It unregisters itself first, so it runs only once.
 */
package com.obnebex.common.view.fab;

import android.view.ViewTreeObserver;

/**
 * Runs a visibility change that was asked for before the button had a height, on the first draw
 * pass, then removes itself.
 */
class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final FloatingActionButton fab;
    final boolean visible;
    final boolean animate;

    PreDrawListener(FloatingActionButton fab, boolean visible, boolean animate) {
        this.fab = fab;
        this.visible = visible;
        this.animate = animate;
    }

    @Override
    public boolean onPreDraw() {
        ViewTreeObserver viewTreeObserver = fab.getViewTreeObserver();
        // A dead observer cannot be used, so removal happens only when it is alive.
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.removeOnPreDrawListener(this);
        }
        fab.animateVisibility(visible, animate, true);
        // True lets the current draw pass go ahead.
        return true;
    }
}
