package com.obnebex.gopro.model.settings.callbacks;

/**
 * An interface for building setting trees.
 */
public interface SettingsTreeBuilder<TSettingCategory, TSetting, TOption> {

    /**
     * Returns the caller's own category type, so each builder decides how the tree is represented.
     */
    TSettingCategory addCategory(String name, String tag);

    /**
     * The returned setting is the handle later passed to addOption, setKey, setIndex and setValue.
     */
    TSetting addSetting(String name, String tag, String description, int index);

    TOption addOption(TSetting setting, int value, String name);

    void setKey(TSetting setting, String tag);

    void setIndex(TSetting setting, int index);

    void setValue(TSetting setting, String value);
}
