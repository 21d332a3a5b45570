/*
 * Background action that renames the camera to the text held by an edit text preference and
 * returns the model's success result.
 */
package com.obnebex.gopro.view.camera;

import android.preference.EditTextPreference;
import android.preference.Preference;

import com.obnebex.gopro.api.CameraAction;

class SaveTextCallback implements CameraAction {
    final CameraSettingsFragment owner;
    final Preference preference;

    SaveTextCallback(CameraSettingsFragment owner, Preference preference) {
        this.owner = owner;
        this.preference = preference;
    }

    @Override
    public boolean execute() {
        // The text is read when the task runs; onPreferenceChange sets it on the preference before
        // starting this task.
        return owner.cameraModel.renameCamera(
                ((EditTextPreference) preference).getText());
    }
}
