/*
 * Lookup interface that maps a setting key to its display name and its icon resource id.
 */
package com.obnebex.gopro.model.settings.callbacks;

/**
 * Gives the display name and the icon resource id of a setting by its key.
 */
public interface SettingResources {

    String getDisplayName(String key);

    int getIconId(String key);
}
