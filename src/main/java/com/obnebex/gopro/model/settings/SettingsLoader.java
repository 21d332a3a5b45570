/*
 * Parses the settings JSON with Gson, then builds mode settings and commands into DynamicSettings
 * indexed by key. Display hints then look those up, set precedence and sort each group. Filters
 * become SettingsState entries, and the locate command gets a fixed ON/OFF pair. Hints and the
 * locate step need settings and commands indexed first.
 */
package com.obnebex.gopro.model.settings;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.obnebex.gopro.model.settings.GsonSettingModels.GsonCommand;
import com.obnebex.gopro.model.settings.GsonSettingModels.GsonCommandHint;
import com.obnebex.gopro.model.settings.GsonSettingModels.GsonDisplayHint;
import com.obnebex.gopro.model.settings.GsonSettingModels.GsonFilterCriteria;
import com.obnebex.gopro.model.settings.GsonSettingModels.GsonSetting;
import com.obnebex.gopro.model.settings.GsonSettingModels.GsonSettingHint;
import com.obnebex.gopro.model.settings.GsonSettingModels.GsonSettingMode;
import com.obnebex.gopro.model.settings.GsonSettingModels.GsonSettingOption;
import com.obnebex.gopro.model.settings.GsonSettingModels.GsonSettingResponse;
import com.obnebex.gopro.model.settings.GsonSettingModels.GsonSettingFilter;
import com.obnebex.gopro.model.settings.callbacks.SettingResources;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Turns the camera's JSON settings description into a SettingsBundle. Names and icon ids come from
 * the optional SettingResources when one is given.
 */
public class SettingsLoader {

	/**
	 * Without resources, names come from the JSON and icon ids are -1.
	 */
	public SettingsLoader() {
		this(null);
	}


	public SettingsLoader(SettingResources resources) {
		this.resources = resources;
	}


	/**
	 * Also fills commandUrls with each command key mapped to its request URL. A display hint naming
	 * an id that is in neither the settings nor the commands throws NullPointerException. So does
	 * a description without the GPCAMERA_LOCATE_ID command.
	 */
	public SettingsBundle parse(InputStream settingsStream, HashMap<String, String> commandUrls) {
		// A LinkedHashMap keeps hint groups in the order the JSON lists them.
		LinkedHashMap<DisplayHint, ArrayList<DynamicSetting>> hintGroups = new LinkedHashMap<DisplayHint, ArrayList<DynamicSetting>>();

		// Settings and commands share this map, so a command key equal to a numeric setting id
		// would replace that setting.
		HashMap<String, DynamicSetting> settingsByKey = new HashMap<String, DynamicSetting>();
		final InputStreamReader reader = new InputStreamReader(settingsStream);
		GsonSettingResponse resp = gson.fromJson(reader, GsonSettingResponse.class);

		for (GsonSettingMode mode: resp.modes) {
			for (GsonSetting gsonSetting: mode.settings) {
				// Numeric ids become string keys; for example, id 2 gives key "2" and URL
				// "/setting/2".
				String key = String.valueOf(gsonSetting.id);
				DynamicSetting setting = settingFactory.createSetting(key, "/setting/" + key, lookupName(key, gsonSetting.display_name), lookupIconId(key));

				// A setting id listed under several modes is rebuilt each time, and the last one
				// built stays in the map.
				settingsByKey.put(key, setting);
				for (GsonSettingOption gsonSettingOption : gsonSetting.options) {
					settingFactory.addOption(setting, gsonSettingOption.value, gsonSettingOption.display_name);
				}
			}
		}

		for (GsonCommand gsonCommand: resp.commands) {
			DynamicSetting command = settingFactory.createSetting(gsonCommand.key, gsonCommand.key, lookupName(gsonCommand.key, gsonCommand.display_name), lookupIconId(gsonCommand.key));
			command.setMinLength(gsonCommand.min_length);
			command.setMaxLength(gsonCommand.max_length);
			command.setHint(gsonCommand.regex);

			command.setWidgetType(WidgetType.fromTypeName(gsonCommand.widget_type));
			// These two keys get fixed URLs that replace the ones from the JSON, before
			// commandUrls records the URL.
			if (TextUtils.equals(gsonCommand.key, "GPCAMERA_USE_NEW_WIRELESS_REMOTE_ID")) {
				gsonCommand.url = "/command/wireless/rc/pair";
			}
			if (TextUtils.equals(gsonCommand.key, "GPCAMERA_USE_CURRENT_WIRELESS_REMOTE_ID")) {
				gsonCommand.url = "/setting/63/2";
			}
			commandUrls.put(gsonCommand.key, gsonCommand.url);
			settingsByKey.put(command.getSettingKey(), command);
		}

		for (GsonDisplayHint displayHint: resp.display_hints) {
			DisplayHint hint = settingFactory.createHint(displayHint.key, lookupName(displayHint.key, displayHint.display_name));
			ArrayList<DynamicSetting> settingsList = new ArrayList<DynamicSetting>();

			for (GsonSettingHint gsonSettingHint : displayHint.settings) {
				String key = String.valueOf(gsonSettingHint.setting_id);
				DynamicSetting setting = settingsByKey.get(key);
				// Precedence and widget type are written onto the shared DynamicSetting, so a
				// setting listed in two hints keeps the values from the last hint.
				setting.setPrecedence(gsonSettingHint.precedence);
				setting.setWidgetType(WidgetType.fromTypeName(gsonSettingHint.widget_type));
				settingsList.add(setting);
			}

			for (GsonCommandHint commandHint: displayHint.commands) {
				// Command hints set precedence only; the command keeps the widget type from its
				// own entry.
				DynamicSetting setting = settingsByKey.get(commandHint.command_key);
				setting.setPrecedence(commandHint.precedence);
				settingsList.add(setting);
			}

			// Sorted ascending by precedence; Collections.sort is stable, so ties keep their JSON
			// order.
			Collections.sort(settingsList, precedenceComparator);
			hintGroups.put(hint, settingsList);
		}

		ArrayList<SettingsState> settingFilters = new ArrayList<SettingsState>();
		// Each filter records the setting values that activate it and the blacklisted values of
		// one setting.
		for (GsonSettingFilter gsonSettingFilters: resp.filters) {
			SettingsState filter = new SettingsState();
			for (GsonFilterCriteria criteria: gsonSettingFilters.activated_by) {
				filter.putState(String.valueOf(criteria.setting_id), criteria.setting_value);
			}

			// Blacklisted values go under a single key; for example, setting_id 3 with values [1,
			// 4] adds 1 and then 4 under "3".
			String key = String.valueOf(gsonSettingFilters.blacklist.setting_id);
			int[] values = gsonSettingFilters.blacklist.values;
			for (int value: values) {
				filter.addValue(key, value);
			}
			settingFilters.add(filter);
		}

		// The locate command always gets options 1 "ON" and 0 "OFF", in that order, and it is
		// enabled whatever the JSON said.
		DynamicSetting locate = settingsByKey.get("GPCAMERA_LOCATE_ID");
		settingFactory.addOption(locate, 1, "ON");
		settingFactory.addOption(locate, 0, "OFF");
		locate.setEnabled(true);

		HashMap<String, CameraService> services = new HashMap<String, CameraService>();

		SettingsBundle bundle = new SettingsBundle();
		// Only these six named services are copied, and the JSON must contain services or this
		// dereference throws NullPointerException.
		services.put("live_stream_start", resp.services.live_stream_start);
		services.put("live_stream_stop", resp.services.live_stream_stop);
		services.put("media_list", resp.services.media_list);
		services.put("media_metadata", resp.services.media_metadata);
		services.put("platform_auth", resp.services.platform_auth);
		services.put("fw_update", resp.services.fw_update);
		bundle.filters = settingFilters;
		bundle.hintGroups = hintGroups;
		// This is a view of the key map's values, in HashMap order rather than JSON order.
		bundle.settings = settingsByKey.values();
		bundle.info = resp.info;
		bundle.services = services;

		bundle.modes = resp.modes;
		bundle.services = services;
		bundle.version = resp.version;

		return bundle;
	}


	/**
	 * Without a reader every item gets icon id -1.
	 */
	private int lookupIconId(String settingKey) {
		return resources != null ? resources.getIconId(settingKey) : -1;
	}


	private String lookupName(String key, String defaultName) {
		// A null from resources falls back to the JSON name.
		return resources != null && resources.getDisplayName(key) != null ? resources.getDisplayName(key) : defaultName;
	}


	private final Gson gson = new Gson();

	private final Comparator<DynamicSetting> precedenceComparator = new PrecedenceComparator(this);

	private final NoOpSettingBuilder settingFactory = new NoOpSettingBuilder(this);
	
	private final SettingResources resources;
}
