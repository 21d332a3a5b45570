/*
 * Two drawable ids, shadow and shadow_mini; each must be loaded through Resources before it can be
 * drawn.
 */
package com.obnebex.common;

import at.fhooe.mc.gopro.free.R;

/**
 * Drawable resource ids used by the common widgets, taken from the app's R.
 */
public final class DrawableIds {

    public static final int shadow = R.drawable.shadow;

    public static final int shadow_mini = R.drawable.shadow_mini;

}
