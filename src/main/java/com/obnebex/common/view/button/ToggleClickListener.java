/*
 * Click listener that forwards every click on a view to the button's toggle() method.
 */
package com.obnebex.common.view.button;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {
    final ToggleImageButton toggleButton;

    ToggleClickListener(ToggleImageButton toggleButton) {
        this.toggleButton = toggleButton;
    }

    @Override
    public void onClick(View view) {
        toggleButton.toggle();
    }
}
