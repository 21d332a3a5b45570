/*
 * Builds DynamicSetting trees for settings-tree callbacks. The Object overloads required by
 * SettingsTreeBuilder forward to typed methods. Those methods create settings, options and hints,
 * and they set widget type, icon id and label. The creation code matches NoOpSettingBuilder, but
 * here the setters take effect.
 */
package com.obnebex.gopro.model.settings;

import com.obnebex.gopro.model.settings.callbacks.SettingsTreeBuilder;

/**
 * Applies every callback to the DynamicSetting it receives. The Object overloads cast the setting
 * and throw ClassCastException for any other type.
 */
class SettingBuilder implements SettingsTreeBuilder {

	public DynamicSetting createSetting(String key, String url, String displayName, int iconId) {
		DynamicSetting setting = new DynamicSetting(key, displayName, url, 0);
		setting.setIconId(iconId);
		return setting;
	}


	public SettingOption addOption(DynamicSetting setting, int value, String displayName) {
		SettingOption option = new SettingOption(displayName, value);
		// Copying the setting key matters because SettingOption.equals and hashCode compare key
		// and value, which tells apart equal values of different settings.
		option.setSettingKey(setting.getSettingKey());
		setting.addOption(option);
		return option;
	}


	public DisplayHint createHint(String key, String displayName) {
		return new DisplayHint(key, displayName);
	}


	@Override
	public Object newSetting(String key, String url, String displayName, int iconId) {
		return createSetting(key, url, displayName, iconId);
	}

	
	@Override
	public void setWidgetType(Object setting, String widgetType) {
		setWidgetType((DynamicSetting)setting, widgetType);
	}
	
	
	@Override
	public Object addOption(Object setting, int optionValue, String displayName) {
		return addOption((DynamicSetting)setting, optionValue, displayName);
	}


	@Override
	public Object newHint(String key, String displayName) {
		return createHint(key, displayName);
	}



	public void setWidgetType(DynamicSetting setting, String widgetType) {
		// Unrecognised or null names yield WidgetType.Unknown rather than null.
		WidgetType type = WidgetType.fromTypeName(widgetType);
		setting.setWidgetType(type);
		// Only options already added get the type, so call this after addOption; options added
		// later keep a null widget type.
		for (SettingOption option: setting.getAvailableOptions()) {
			option.setWidgetType(type);
		}
	}


	public void setIconId(DynamicSetting setting, int value) {
		setting.setIconId(value);
	}

	
	@Override
	public void setIconId(Object setting, int value) {
		setIconId((DynamicSetting)setting, value);
	}


	public void setLabel(DynamicSetting setting, String value) {
		// The label is stored as the setting's title.
		setting.setTitle(value);
	}

	
	@Override
	public void setLabel(Object setting, String value) {
		setLabel((DynamicSetting)setting, value);
	}

	final GoProSettingsManager owner;

	SettingBuilder(GoProSettingsManager owner) {
		this.owner = owner;
	}
}
