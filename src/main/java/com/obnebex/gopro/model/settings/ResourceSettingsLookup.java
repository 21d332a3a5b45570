/*
 * Answers display-name and icon lookups for setting keys from GoProSettingsManager's static name
 * and icon maps, reading strings through the manager's context. Unknown keys give null for names
 * and -1 for icons.
 */
package com.obnebex.gopro.model.settings;

import com.obnebex.gopro.model.settings.callbacks.SettingResources;

class ResourceSettingsLookup implements SettingResources {
	final GoProSettingsManager manager;

	ResourceSettingsLookup(GoProSettingsManager manager) {
		this.manager = manager;
	}
	
	@Override
	public String getDisplayName(final String key) {
		String retVal = null;
		if(GoProSettingsManager.nameIds.containsKey(key)){
			retVal = manager.context.getString(GoProSettingsManager.nameIds.get(key));
		}
		return retVal;
	}

	@Override
	public int getIconId(final String key) {
		
		if(GoProSettingsManager.iconIds.containsKey(key)){
			return GoProSettingsManager.iconIds.get(key);
		}
		return -1;
	}

}
