/*
 * Shrinks a card from base plus content height down to base height as the animation runs.
 */
package com.obnebex.gopro.view.adapter;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

class CollapseAnimation extends Animation {
    final InAppPurchaseViewHolder holder;

    final View view;
    final int baseHeight;
    final int contentHeight;

    CollapseAnimation(InAppPurchaseViewHolder holder, View view, int baseHeight, int contentHeight) {
        this.holder = holder;
        this.view = view;
        this.baseHeight = baseHeight;
        this.contentHeight = contentHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Worked: a base of 400 and content of 200 give 600 at time 0, 500 at 0.5 and 400 at 1.
        view.getLayoutParams().height =  baseHeight  + contentHeight - (int) (contentHeight * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        // Tells the framework that the view's bounds change, since the height is set directly on
        // each frame.
        return true;
    }
}
