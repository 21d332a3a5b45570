/*
 * Starts a drawable animation for an image view, whether the animation is the view's drawable
 * itself or the item a container drawable currently shows.
 */
package com.obnebex.common.media;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Animations of image views.
 */
public final class ImageAnimations {

    /**
     * Only static helpers, so no instances.
     */
    private ImageAnimations() {
    }

    /**
     * Starts the image's animation: the drawable itself (e.g. an animation-list) or, for a
     * level-list or selector, the item it shows now.
     */
    public static void startAnimation(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (drawable == null) {
            return;
        }
        // A level-list or selector is not Animatable itself, so the item it shows now is tried
        // instead.
        if (!(drawable instanceof Animatable)) {
            drawable = drawable.getCurrent();
        }
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }
}
