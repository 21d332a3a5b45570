/*
 * Callback interface that is handed a DynamicSetting reported as changed.
 */
package com.obnebex.gopro.view.selection;

import com.obnebex.gopro.model.settings.DynamicSetting;

public interface SettingsListener {
    public void onSettingChanged(DynamicSetting setting);
}
