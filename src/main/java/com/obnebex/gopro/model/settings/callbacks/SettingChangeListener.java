/*
 * Callback interface for a change to a single-option setting, identified by its tag string.
 */
package com.obnebex.gopro.model.settings.callbacks;

import com.obnebex.gopro.model.settings.SettingOption;

/**
 * Told of the option chosen for the setting identified by tag.
 */
public interface SettingChangeListener {
    void onSettingChanged(String tag, SettingOption value);
}
