/*
 * Camera action that sends an edit text preference's current text under its setting's key, through
 * the owner's camera model.
 */
package com.obnebex.gopro.view.camera;

import android.preference.EditTextPreference;
import android.preference.Preference;

import com.obnebex.gopro.api.CameraAction;
import com.obnebex.gopro.model.settings.DynamicSetting;

/**
 * Sends the text of an edit text setting. The text is read when run, as in SaveTextCallback.
 */
class SaveSettingCallback implements CameraAction {
    final CameraSettingsFragment owner;
    final DynamicSetting setting;
    final Preference preference;

    SaveSettingCallback(CameraSettingsFragment owner, DynamicSetting setting, Preference preference) {
        this.owner = owner;
        this.setting = setting;
        this.preference = preference;
    }

    @Override
    public boolean execute() {
        // The cast requires preference to be an EditTextPreference. Any other type throws
        // ClassCastException when execute runs, not when the callback is built.
        return owner.cameraModel.sendSettingText(setting.getKey(),
                ((EditTextPreference) preference).getText());
    }
}
