/*
 * Describes one conditional rule: required state key/value pairs and, for each setting key (called
 * url here), a list of option values to exclude while those pairs hold. applyTo turns the rule
 * into an exclusion on a DynamicSetting, keyed by this instance's random id, so several rules can
 * be added and lifted on one setting independently.
 */
package com.obnebex.gopro.model.settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SettingsState {
	private int stateId;
	private HashMap<String, ArrayList<Integer>> valuesByUrl;
	private HashMap<String, Integer> stateValues;

	public SettingsState() {
		valuesByUrl = new HashMap<String, ArrayList<Integer>>();
		stateValues = new HashMap<String, Integer>();
		// The random id separates this state's exclusion list from other states' lists inside a
		// setting.
		stateId = UUID.randomUUID().hashCode();
	}

	public int getStateId() {
		return stateId;
	}

	public ArrayList<Integer> getValuesForUrl(String url) {
		// Unknown keys get a fresh empty list that is not stored.
		return valuesByUrl.containsKey(url) ? valuesByUrl.get(url) : new ArrayList<Integer>();
	}

	// Excludes this state's values from the setting while the camera state matches, otherwise lifts the exclusion
	public void applyTo(DynamicSetting setting, Map<String, Number> settingStates) {
		if (hasUrl(setting.getKey())) {
			if (matchesState(settingStates)) {
				setting.addExclusions(getStateId(), getValuesForUrl(setting.getKey()));
			} else {
				setting.removeExclusion(getStateId());
			}

		}
	}

	public void addValue(String url, int value) {
		if (!valuesByUrl.containsKey(url)) {
			valuesByUrl.put(url, new ArrayList<Integer>());
		}
		ArrayList<Integer> values = valuesByUrl.get(url);
		values.add(value);
	}

	public void setValues(String url, ArrayList<Integer> values) {
		valuesByUrl.put(url, values);
	}

	/**
	 * Every required pair must be present with the same int value, so an empty requirement set
	 * matches any map. Values are compared by intValue, so 2.7 matches 2.
	 */
	public boolean matchesState(Map<String, Number> states) {
		for (String key : stateValues.keySet()) {
			if (!states.containsKey(key) || states.get(key).intValue() != stateValues.get(key)) {
				return false;
			}
		}
		return true;
	}

	public void putState(String key, int value) {
		stateValues.put(key, value);
	}

	public boolean hasUrl(String url) {
		return valuesByUrl.containsKey(url);
	}
}
