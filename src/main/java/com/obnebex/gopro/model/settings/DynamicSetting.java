/*
 * Holds one camera setting: its options, the selected option, and per-state lists of excluded
 * option values. Exclusion lists are keyed by a state id. getAvailableOptions filters the options
 * against all of those lists together, and updateVisibility uses that result to decide whether the
 * setting shows. Changes to the selection, the default label or visibility are pushed to every
 * observer in the inherited mObservers. Adding or removing exclusions notifies no one; observers
 * only learn of it when notifyAvailableOptionsChanged or updateVisibility is called.
 */
package com.obnebex.gopro.model.settings;

import android.text.TextUtils;
import android.util.SparseArray;

import com.obnebex.gopro.model.ObservableSettings;
import com.obnebex.gopro.model.settings.callbacks.SettingObserver;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

@SuppressWarnings("SameParameterValue")
public class DynamicSetting extends ObservableSettings implements Serializable {
	protected String key = "";
	protected ArrayList<SettingOption> options = new ArrayList<SettingOption>();
	protected SettingOption selectedOption;
	protected String defaultLabel;
	protected boolean visible = true;
	protected int precedence;
	private boolean enabled;
	private int maxLength;
	/**
	 * Maps a state id to the option values that state hides.
	 */
	private SparseArray<ArrayList<Integer>> exclusions = new SparseArray<ArrayList<Integer>>();
	private int minLength;
	private String hint;
	private WidgetType widgetType;
	private int iconId;
	private Boolean visibilityOverride;

	public DynamicSetting(String key,
						  String name,
						  String path,
						  int precedence) {
		this.name = name;
		this.identifier = path;
		this.precedence = precedence;
		this.key = key;
	}

	/**
	 * Compares by reference, so reselecting the same option object sends no notification.
	 */
	private void selectOption(SettingOption selected) {
		if (selected != selectedOption) {
			selectedOption = selected;
			notifySelectionChanged();
		}
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	/**
	 * A second call with the same stateId replaces the earlier list rather than merging with it.
	 */
	public void addExclusions(int stateId, ArrayList<Integer> excludedIds) {
		exclusions.put(stateId, excludedIds);
	}

	public void addOption(SettingOption option) {
		options.add(option);
	}

	public void setWidgetType(WidgetType widgetType) {
		this.widgetType = widgetType;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public void setDefaultLabel(String defaultLabel) {
		if (!TextUtils.equals(this.defaultLabel, defaultLabel)) {
			this.defaultLabel = defaultLabel;
			notifySelectionChanged();
		}
	}


	public int getIconId() {
		return iconId;
	}

	public void setMinLength(int minLength) {
		this.minLength = minLength;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public WidgetType getWidgetType() {
		return widgetType;
	}

	public void setPrecedence(int precedence) {
		this.precedence = precedence;
	}

	public String getKey() {
		return key;
	}

	/**
	 * Does nothing if the value is already selected or no option has it. When values repeat, the
	 * first match wins. Excluded options can still be selected here, because the search covers all
	 * options.
	 */
	public void selectOptionById(int selectedValue) {
		if (selectedOption == null || selectedOption.getValue() != selectedValue) {
			for (SettingOption o : options) {
				if (o.getValue() == selectedValue) {
					selectOption(o);
					return;
				}
			}
		}
	}

	/**
	 * Concatenates every state's list, so a value excluded by two states appears twice.
	 */
	public ArrayList<Integer> getExcludedIds() {
		ArrayList<Integer> excludedSet = new ArrayList<Integer>();

		for (int i = 0; i < exclusions.size(); i++) {
			ArrayList<Integer> ids = exclusions.valueAt(i);
			excludedSet.addAll(ids);
		}

		return excludedSet;
	}

	public void removeExclusion(int id) {
		exclusions.remove(id);
	}

	/**
	 * Keeps insertion order and drops any option whose value is excluded. For example, options 1,
	 * 2 and 3 with exclusions {7: [2]} give 1 and 3.
	 */
	public ArrayList<SettingOption> getAvailableOptions() {
		ArrayList<SettingOption> availableOptions = new ArrayList<SettingOption>();

		ArrayList<Integer> excludedIds = getExcludedIds();

		for (SettingOption o : options) {
			if (!excludedIds.contains(o.getValue())) {
				availableOptions.add(o);
			}
		}

		return availableOptions;
	}

	public int getPrecedence() {
		return precedence;
	}

	/**
	 * With no options the default label is shown. Once any option exists, the selected option's
	 * name is shown, or an empty string if nothing is selected.
	 */
	public String getDisplayValue() {
		if (options.size() == 0) {
			return (defaultLabel == null ? "" : defaultLabel);
		}
		return (selectedOption == null ? "" : selectedOption.getDisplayName());
	}

	public SettingOption getSelectedOption() {
		return selectedOption;
	}

	/**
	 * -1 stands for no selection, so an option whose value is -1 can't be told apart from none.
	 */
	public int getSelectedOptionId() {
		return selectedOption == null ? -1 : selectedOption.getValue();
	}

	public String getHint() {
		return hint;
	}

	/**
	 * Settings that count as special stay visible in updateVisibility even when every option is
	 * excluded.
	 */
	public boolean isSpecialControl() {
		return
				TextUtils.equals(identifier, "delete_all_files")
						|| TextUtils.equals(identifier, "delete_last_file")
						|| TextUtils.equals(identifier, "GPCAMERA_LOCATE_ID")
						|| hasNoOptions()
						|| widgetType == WidgetType.Button
						|| widgetType == WidgetType.EditText
						|| widgetType == WidgetType.Readonly
						|| widgetType == WidgetType.Child;
	}

	public boolean hasNoOptions() {
		return options.size() == 0;
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * Sends the filtered list, keyed by identifier.
	 */
	public void notifyAvailableOptionsChanged() {
		ArrayList<SettingOption> available = getAvailableOptions();
		for (SettingObserver observer : mObservers) {
			observer.onSettingsListChanged(identifier, available);
		}
	}

	/**
	 * Keyed by key, unlike the other two notifications, which use identifier.
	 */
	public void notifySelectionChanged() {
		for (SettingObserver observer : mObservers) {
			observer.onSettingChanged(key, selectedOption);
		}
	}

	public void notifyVisibilityChanged() {
		for (SettingObserver observer : mObservers) {
			observer.onBooleanSettingChanged(identifier, visible);
		}
	}

	/**
	 * A non-null visibilityOverride decides alone. Otherwise a webview widget, any available
	 * option or a special control keeps the setting visible. Observers hear only of an actual
	 * change.
	 */
	public void updateVisibility() {
		boolean shouldBeVisible;
		if (visibilityOverride != null) {
			shouldBeVisible = visibilityOverride;
		} else {
			shouldBeVisible =
					widgetType == WidgetType.Webview
							|| getAvailableOptions().size() > 0
							|| isSpecialControl();
		}
		if (shouldBeVisible != visible) {
			visible = shouldBeVisible;
			notifyVisibilityChanged();
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public String toString() {
		return name;
	}
}
