/*
 * Passes each switch toggle to the preference's change listener, storing the new state if it is
 * accepted and flipping the switch back if it is refused.
 */
package com.obnebex.gopro.view.settings;

import android.widget.CompoundButton;

/**
 * Listener class for the switch preference.
 */
class SwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final GoProSwitchPreference preference;

    SwitchCheckedListener(GoProSwitchPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!preference.callChangeListener(isChecked)) {
            // Flipping back fires this listener again with the old state.
            buttonView.setChecked(!isChecked);
        } else {
            preference.setChecked(isChecked);
        }
    }

}
