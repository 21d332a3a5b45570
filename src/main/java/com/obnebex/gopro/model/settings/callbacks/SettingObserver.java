/*
 * Callback interface that adds list-valued and boolean change notices to the single-option
 * callback, so one observer receives every kind of setting update.
 */
package com.obnebex.gopro.model.settings.callbacks;

import com.obnebex.gopro.model.settings.SettingOption;

import java.util.List;

/**
 * Extends SettingChangeListener with list-valued and boolean settings, keyed by the same tags.
 */
public interface SettingObserver extends SettingChangeListener {
    void onSettingsListChanged(String tag, List<SettingOption> value);

    void onBooleanSettingChanged(String tag, boolean value);
}
