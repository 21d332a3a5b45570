/*
 * Grows a card from base height to base plus content height as the animation runs, the reverse of
 * CollapseAnimation.
 */
package com.obnebex.gopro.view.adapter;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

class ExpandAnimation extends Animation {
    final InAppPurchaseViewHolder holder;

    final View view;
    final int baseHeight;
    final int contentHeight;

    ExpandAnimation(InAppPurchaseViewHolder holder, View view, int baseHeight, int contentHeight) {
        this.holder = holder;
        this.view = view;
        this.baseHeight = baseHeight;
        this.contentHeight = contentHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The last frame uses the exact sum, so float truncation cannot leave the card short. With
        // a base of 400 and content of 200, time 0.5 gives 500 and time 1 gives exactly 600.
        view.getLayoutParams().height =  interpolatedTime==1 ?
                baseHeight + contentHeight
                : (int) (baseHeight + contentHeight * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
