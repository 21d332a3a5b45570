package com.obnebex.gopro.view.settings;

import android.widget.EditText;

/**
 * Checks the text entered into a validated edit text preference.
 */
public interface Validator {

    /**
     * Returns true to accept the entered text; false keeps the dialog open.
     */
    boolean validate(ValidatedEditTextPreference preference, EditText editText);
}
