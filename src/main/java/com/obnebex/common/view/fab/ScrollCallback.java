/*
 * Callback interface for scroll direction, fired by FabScrollListener after it hides or shows the
 * button.
 */
package com.obnebex.common.view.fab;

/**
 * Told when the list the button is attached to scrolls far enough up or down.
 */
public interface ScrollCallback {

    void onScrollDown();

    void onScrollUp();
}
