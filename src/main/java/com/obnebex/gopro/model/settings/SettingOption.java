/*
 * Holds one selectable value of a setting with its display name, owning setting key and widget
 * type. Identity is the key and value pair, so display name and widget type play no part in equals
 * or hashCode.
 */
package com.obnebex.gopro.model.settings;

public class SettingOption {

	private String settingKey;


	public SettingOption() {
		this("", -1);
	}


	public SettingOption(String displayName, int value) {
		this(displayName, value, null);
	}


	public SettingOption(String displayName, int value, String settingKey) {
		this.displayName = displayName;
		this.value = value;
		this.settingKey = settingKey;
	}


	public String getDisplayName() {
		return displayName;
	}


	public void setWidgetType(WidgetType type) {
		this.widgetType = type;
	}


	public void setSettingKey(String settingKey) {
		this.settingKey = settingKey;
	}
	
	
	public String getSettingKey() {
		return settingKey;
	}


	public int getValue() {
		return value;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		if (getClass() != obj.getClass()) {
			return false;
		}

		SettingOption other = (SettingOption) obj;

		// A null key equals only another null key.
		if (settingKey == null) {
			if (other.settingKey != null) {
				return false;
			}
		} else if (!settingKey.equals(other.settingKey)) {
			return false;
		}
		if (value != other.value) {
			return false;
		}

		return true;
	}


	@Override
	public int hashCode() {
		// Options with a null key hash to 961 + value; for example, a null key with value 2 gives
		// 963, which matches the null branch of equals.
		return settingKey != null ? 31 * (settingKey.hashCode() + 31) + value : 31 * 31 + value;
	}


	@Override
	public String toString() {
		return displayName;
	}


	private String displayName;

	private int value;

	private WidgetType widgetType;
}
