/*
 * One-method listener through which ToolbarController reports the controls' visibility.
 */
package com.obnebex.common.view.toolbar;

/**
 * Told when a ToolbarController shows or hides the screen's controls.
 */
public interface ToolbarCallback {

    void onControlsVisibilityChanged(boolean visible);
}
