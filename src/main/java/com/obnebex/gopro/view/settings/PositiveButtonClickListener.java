/*
 * Replaces the positive button's own handling so that invalid text keeps the dialog open; valid
 * text is passed on as a positive click and then the dialog is dismissed.
 */
package com.obnebex.gopro.view.settings;

import android.content.DialogInterface;
import android.view.View;

/**
 * Validate the text entered and save it if valid.
 */
class PositiveButtonClickListener implements View.OnClickListener {

    final ValidatedEditTextPreference owner;

    PositiveButtonClickListener(ValidatedEditTextPreference owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.isValid()) {
            owner.onClick(null, DialogInterface.BUTTON_POSITIVE);
            owner.getDialog().dismiss();
        }
    }

}
