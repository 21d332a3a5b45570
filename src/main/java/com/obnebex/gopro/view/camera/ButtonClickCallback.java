/*
 * Camera action bound to one setting. execute sends the setting's key as a command through the
 * owning fragment's camera model and returns that call's boolean result unchanged.
 */
package com.obnebex.gopro.view.camera;

import com.obnebex.gopro.api.CameraAction;
import com.obnebex.gopro.model.settings.DynamicSetting;

/**
 * Sends the command of a button setting.
 */
class ButtonClickCallback implements CameraAction {
    final CameraSettingsFragment owner;
    final DynamicSetting setting;

    ButtonClickCallback(CameraSettingsFragment owner, DynamicSetting setting) {
        this.owner = owner;
        this.setting = setting;
    }

    @Override
    public boolean execute() {
        return owner.cameraModel.sendSettingCommand(setting.getKey());
    }
}
