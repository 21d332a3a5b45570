/*
 * Declares a single callback receiving a ToggleImageButton and its on state.
 */
package com.obnebex.common.view.button;

public interface OnToggleChangeListener {
    public void onToggled(ToggleImageButton view, boolean on);
}
