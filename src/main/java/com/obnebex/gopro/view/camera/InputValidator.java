/*
 * Checks a free-text setting's input against the setting's hint used as a regular expression, then
 * shows or clears an error on the field.
 */
package com.obnebex.gopro.view.camera;

import android.text.TextUtils;
import android.widget.EditText;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.gopro.model.settings.DynamicSetting;
import com.obnebex.gopro.view.settings.ValidatedEditTextPreference;
import com.obnebex.gopro.view.settings.Validator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class InputValidator implements Validator {
    final CameraSettingsFragment owner;
    final DynamicSetting setting;

    InputValidator(CameraSettingsFragment owner, DynamicSetting setting) {
        this.owner = owner;
        this.setting = setting;
    }

    @Override
    public boolean validate(ValidatedEditTextPreference preference, EditText editText) {
        boolean success = true;
        String pattern = setting.getHint();

        // An empty or null hint accepts any text.
        if (! TextUtils.isEmpty(pattern)) {
            Matcher matcher = Pattern.compile(pattern).matcher(editText.getText());
            // matches() requires the whole input to fit; for example, the hint "[a-z]+" rejects
            // "ab1".
            success = matcher.matches();
        }

        if (! success) {
            editText.setError(owner.getString(
                R.string.wifi_ap_input_invalid));
        } else {
            // Clearing the error removes a message left over from an earlier failed attempt.
            editText.setError(null);
        }

        return success;
    }
}
