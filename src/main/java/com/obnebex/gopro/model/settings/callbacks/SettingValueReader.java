package com.obnebex.gopro.model.settings.callbacks;

/**
 * Reads a setting's current value by its tag, either as text or as an integer.
 */
public interface SettingValueReader {

    String readString(String tag);

    int readInt(String tag);
}
