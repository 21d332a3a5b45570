package com.obnebex.gopro.model.settings.callbacks;

import com.obnebex.gopro.model.settings.SettingOption;

/**
 * Writes one chosen option for the setting identified by tag.
 */
public interface SettingWriter {
    void onSettingChanged(String tag, SettingOption value);
}
