/*
 * Camera action that sends a setting's selected option. The option is read when execute runs, not
 * when the callback is built, so later selection changes are picked up.
 */
package com.obnebex.gopro.view.camera;

import com.obnebex.gopro.api.CameraAction;
import com.obnebex.gopro.camera.CommandFlag;
import com.obnebex.gopro.model.settings.DynamicSetting;
import com.obnebex.gopro.model.settings.SettingOption;

/**
 * Sends the selected option of a changed setting, in the same forms as SettingWriter.
 */
class ApplySettingCallback implements CameraAction {
    final CameraSettingsFragment owner;
    final DynamicSetting setting;

    ApplySettingCallback(CameraSettingsFragment owner, DynamicSetting setting) {
        this.owner = owner;
        this.setting = setting;
    }

    @Override
    public boolean execute() {
        SettingOption selected = setting.getSelectedOption();
        // With no selected option there is nothing to send, and false becomes the action's result.
        if (selected == null) {
            return false;
        }
        // An enabled setting is sent through the flagged path, with the value as a string and
        // FLAG_NONE. A disabled one is sent with the raw value through sendSettingValue.
        if (setting.isEnabled()) {
            return owner.cameraModel.sendSettingWithFlag(selected.getSettingKey(),
                    String.valueOf(selected.getValue()), CommandFlag.FLAG_NONE);
        }
        return owner.cameraModel.sendSettingValue(selected.getSettingKey(), selected.getValue());
    }
}
