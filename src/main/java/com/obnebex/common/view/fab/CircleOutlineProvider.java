/*
 * Gives the floating action button an oval outline sized to the button, so its elevation shadow
 * and its clipping are round; ViewOutlineProvider exists only from API 21.
 */
package com.obnebex.common.view.fab;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Round outline for the button's elevation shadow and clipping.
 */
@TargetApi(21)
class CircleOutlineProvider extends ViewOutlineProvider {

    final FloatingActionButton fab;

    CircleOutlineProvider(FloatingActionButton fab) {
        this.fab = fab;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        // The oval fills the button's full current width and height, so the outline follows the
        // button's size.
        outline.setOval(0, 0, fab.getWidth(), fab.getHeight());
    }
}
