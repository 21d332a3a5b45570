package com.obnebex.gopro.model.settings;

import com.obnebex.gopro.model.settings.callbacks.SettingsTreeBuilder;

/**
 * Applies every callback to the DynamicSetting it receives. The Object overloads cast their key
 * and throw ClassCastException for any other type.
 */
class SettingBuilder implements SettingsTreeBuilder {

	public DynamicSetting createSetting(String key, String url, String displayName, int iconId) {
		DynamicSetting setting = new DynamicSetting(key, displayName, url, 0);
		setting.setIconId(iconId);
		return setting;
	}


	public SettingOption addOption(DynamicSetting key, int value, String displayName) {
		SettingOption option = new SettingOption(displayName, value);
		option.setSettingKey(key.getSettingKey());
		key.addOption(option);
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
	public void setWidgetType(Object key, String widgetType) {
		setWidgetType((DynamicSetting)key, widgetType);
	}
	
	
	@Override
	public Object addOption(Object key, int optionValue, String displayName) {
		return addOption((DynamicSetting)key, optionValue, displayName);
	}


	@Override
	public Object newHint(String key, String displayName) {
		return createHint(key, displayName);
	}



	/**
	 * The widget type is copied only to options already attached. Options added later are not
	 * updated, so call this after the last addOption.
	 */
	public void setWidgetType(DynamicSetting key, String widgetType) {
		WidgetType type = WidgetType.fromTypeName(widgetType);
		key.setWidgetType(type);
		for (SettingOption option: key.getAvailableOptions()) {
			option.setWidgetType(type);
		}
	}


	public void setIconId(DynamicSetting key, int value) {
		key.setIconId(value);
	}

	
	@Override
	public void setIconId(Object key, int value) {
		setIconId((DynamicSetting)key, value);
	}


	public void setLabel(DynamicSetting key, String value) {
		key.setUrl(value);
	}

	
	@Override
	public void setLabel(Object key, String value) {
		setLabel((DynamicSetting)key, value);
	}

	final GoProSettingsManager owner;

	SettingBuilder(GoProSettingsManager owner) {
		this.owner = owner;
	}
}
