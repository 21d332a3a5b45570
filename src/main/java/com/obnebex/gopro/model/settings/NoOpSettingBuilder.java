package com.obnebex.gopro.model.settings;

import com.obnebex.gopro.model.settings.callbacks.SettingsTreeBuilder;

/**
 * Creates settings, options and hints the same way SettingBuilder does, but ignores widget type,
 * icon id and label updates. SettingsLoader sets those on DynamicSetting directly or through
 * createSetting.
 */
class NoOpSettingBuilder implements SettingsTreeBuilder {


	public DynamicSetting createSetting(String key, String url, String displayName, int iconId) {
		DynamicSetting setting = new DynamicSetting(key, displayName, url, 0);
		setting.setIconId(iconId);
		return setting;
	}


	public SettingOption addOption(DynamicSetting setting, int optionValue, String displayName) {
		SettingOption option = new SettingOption(displayName, optionValue);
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



	/**
	 * Default no-op
	 */
	public void setWidgetType(DynamicSetting setting, String widgetType) {
	}


	/**
	 * Default no-op
	 */
	public void setIconId(DynamicSetting setting, int iconId) {
	}

	/**
	 * Default no-op
	 */
	@Override
	public void setIconId(Object setting, int iconId) {
		// Still casts, so anything but a DynamicSetting throws ClassCastException even though
		// nothing is done.
		setIconId((DynamicSetting)setting, iconId);
	}


	/**
	 * Default no-op
	 */
	public void setLabel(DynamicSetting setting, String label) {
	}

	
	@Override
	public void setLabel(Object setting, String label) {
		setLabel((DynamicSetting)setting, label);
	}

	final SettingsLoader owner;


	NoOpSettingBuilder(SettingsLoader settingsLoader) {
		this.owner = settingsLoader;
	}

}
