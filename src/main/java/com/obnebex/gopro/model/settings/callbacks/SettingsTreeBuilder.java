package com.obnebex.gopro.model.settings.callbacks;

/**
 * An interface for building setting trees.
 */
public interface SettingsTreeBuilder<TSettingCategory, TSetting, TOption> {

    /**
     * Returns the caller's own category type, so each builder decides how the tree is represented.
     */
    TSettingCategory newHint(String key, String displayName);

    /**
     * The returned setting is the handle later passed to addOption, setWidgetType, setIconId and setLabel.
     */
    TSetting newSetting(String key, String url, String displayName, int iconId);

    TOption addOption(TSetting setting, int value, String name);

    void setWidgetType(TSetting setting, String widgetType);

    void setIconId(TSetting setting, int iconId);

    void setLabel(TSetting setting, String value);
}
