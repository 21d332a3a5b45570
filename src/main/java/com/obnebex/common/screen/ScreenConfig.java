/*
 * Holds the fixed pixel size of the camera preview picture (432 by 240) and hands it out through
 * two getters.
 */
package com.obnebex.common.screen;

/**
 * Size of the camera's live preview picture. The preview stream does not carry it in a form the
 * player reads, so this is the one place it is given.
 */
public class ScreenConfig {

    /**
     * The cameras send their live preview at 432x240.
     */
    private static final int PREVIEW_WIDTH = 432;

    /**
     * The height paired with PREVIEW_WIDTH.
     */
    private static final int PREVIEW_HEIGHT = 240;

    public int getWidth() {
        return PREVIEW_WIDTH;
    }

    public int getHeight() {
        return PREVIEW_HEIGHT;
    }
}
