package com.obnebex.gopro.view.camera;

import com.obnebex.gopro.api.Connectable;
import com.obnebex.gopro.model.settings.DynamicSetting;

/**
 * Sends the command of a button setting.
 */
class ButtonClickCallback implements Connectable {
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
