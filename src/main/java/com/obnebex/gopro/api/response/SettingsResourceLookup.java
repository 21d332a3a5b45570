/*
 * Resolves setting names to display strings and icon ids for the SettingsLoader instances in
 * StateFetcherBase. Both maps are built once per lookup object from GoProSettingsManager, and
 * strings are resolved through the application context.
 */
package com.obnebex.gopro.api.response;

import android.content.Context;

import com.obnebex.gopro.GoProCamSuite;
import com.obnebex.gopro.model.settings.GoProSettingsManager;
import com.obnebex.gopro.model.settings.callbacks.SettingResources;

import java.util.HashMap;

class SettingsResourceLookup implements SettingResources {

    final StateFetcherBase owner;

    final Context context;

    final HashMap<String, Integer> stringResourceIds;

    final HashMap<String, Integer> intValues;

    SettingsResourceLookup(StateFetcherBase owner) {
        this.owner = owner;
        this.context = GoProCamSuite.getInstance();
        this.stringResourceIds = GoProSettingsManager.buildCodeNameMap();
        this.intValues = GoProSettingsManager.buildCodeIconMap();
    }

    @Override
    public String getDisplayName(String name) {
        // A name missing from the code-name map yields null rather than a failed resource lookup.
        return (this.stringResourceIds.containsKey(name))
                ? context.getString(this.stringResourceIds.get(name))
                : null;
    }

    @Override
    public int getIconId(String name) {
        // -1 marks a name that has no icon entry.
        return (this.intValues.containsKey(name))
                ? this.intValues.get(name)
                : -1;
    }

}
