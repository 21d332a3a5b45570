/*
 * Builds an ordered map from categories to setting lists out of two JSON streams, using a
 * caller-supplied SettingsTreeBuilder to create the objects, so the result types stay generic. The
 * master document is parsed first into settings keyed by name, each with options from its values
 * and keys arrays. Category items that name one of these through SETTING_REF reuse that object
 * instead of creating a new one. Labels and icons come from the optional SettingResources lookup,
 * with the JSON label as fallback; without a lookup, icons are -1. Parse failures are printed and
 * give empty results rather than exceptions.
 */
package com.obnebex.gopro.model.settings;

import android.text.TextUtils;

import com.obnebex.gopro.model.settings.callbacks.SettingResources;
import com.obnebex.gopro.model.settings.callbacks.SettingsTreeBuilder;
import com.obnebex.gopro.recording.IoUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("UnusedDeclaration")
public class SettingsTreeParser {
	private final SettingResources lookup;

	public SettingsTreeParser(SettingResources lookup) {
		this.lookup = lookup;
	}

	public SettingsTreeParser() {
		this(null);
	}

	private int lookupIconId(String key) {
		return lookup != null ? lookup.getIconId(key) : -1;
	}

	/**
	 * Both identifier arguments to newSetting are the url, while the label and icon are resolved
	 * from the master key.
	 */
	private <TSettingCategory, TSetting, TOption> TSetting parseSetting(JSONObject settingObject, String key, SettingsTreeBuilder<TSettingCategory, TSetting, TOption> builder) {
		String url = settingObject.optString("url");
		String label = resolveLabel(key, settingObject);
		TSetting setting = builder.newSetting(url, url, label, lookupIconId(key));
		JSONArray values = settingObject.optJSONArray("values");
		if (values != null) {
			JSONArray keys = settingObject.optJSONArray("keys");
			for (int i = 0; i < values.length(); i++) {
				// Values that are not integers, or equal -1, are skipped. An option is added only
				// if keys has a label at the same index, e.g. values [1,2,3] with keys ["a","b"]
				// gives options 1 and 2, and no keys give none.
				int value = values.optInt(i, -1);
				if (value != -1) {
					if (keys != null && keys.length() > i) {
						String optionLabel = keys.optString(i);
						builder.addOption(setting, value, optionLabel);
					}
				}
			}
		}
		return setting;
	}

	/**
	 * A non-null display name from the lookup wins; otherwise the JSON label is used. A missing
	 * label gives an empty string from optString.
	 */
	private String resolveLabel(String key, JSONObject opts) {
		String label = lookup != null && lookup.getDisplayName(key) != null ? lookup.getDisplayName(key) : opts.optString("label");
		return label != null ? label : key;
	}

	/**
	 * Items that aren't objects are skipped. A SETTING_REF naming a master setting reuses that
	 * single shared instance, so a setting listed in two categories ends with the label and icon
	 * set last.
	 */
	private <TSettingCategory, TSetting, TOption> ArrayList<TSetting> parseSettingList(JSONObject categoryObject, SettingsTreeBuilder<TSettingCategory, TSetting, TOption> builder, Map<String, TSetting> settingsByRef) {
		ArrayList<TSetting> settingList = new ArrayList<TSetting>();
		JSONArray items = categoryObject.optJSONArray("items");
		for (int i = 0; items != null && i < items.length(); i++) {
			TSetting setting = null;
			JSONObject settingObject = items.optJSONObject(i);
			if (settingObject == null) {
				continue;
			}
			String ref = settingObject.optString("SETTING_REF");
			if (!TextUtils.isEmpty(ref)) {
				setting = settingsByRef.get(ref);
				if (setting != null) {
					builder.setLabel(setting, resolveLabel(ref, settingObject));
					builder.setIconId(setting, lookupIconId(ref));
				}
			}
			// An unknown or absent ref falls back to a new setting named by the item's id. A
			// missing id gives an empty string for the identifiers.
			if (setting == null) {
				setting = builder.newSetting(settingObject.optString("id"), settingObject.optString("id"), resolveLabel(settingObject.optString("id"), settingObject), lookupIconId(settingObject.optString("id")));
			}
			// The type is also applied to reused master settings, replacing any type set earlier.
			String type = settingObject.optString("type");
			if (!TextUtils.isEmpty(type)) {
				builder.setWidgetType(setting, type);
			}
			settingList.add(setting);
		}
		return settingList;
	}

	private <TSettingCategory, TSetting, TOption> Map<String, TSetting> parseMasterSettings(InputStream masterSettingsStream, SettingsTreeBuilder<TSettingCategory, TSetting, TOption> builder) {
		Map<String, TSetting> result = new HashMap<String, TSetting>();

		// If readStream gives null, the map stays empty and every SETTING_REF falls back to a new
		// setting.
		String masterSettingsString = IoUtils.readStream(masterSettingsStream);
		if (masterSettingsString != null) {

			JSONObject masterSettingsRoot = null;

			try {
				masterSettingsRoot = new JSONObject(masterSettingsString);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// On a parse failure, or without a master_settings object or with an empty one, the map
			// stays empty, so every SETTING_REF falls back to the item's id.
			if (masterSettingsRoot != null) {
				try {
					JSONObject masterSettings = masterSettingsRoot.optJSONObject("master_settings");
					JSONArray masterSettingNames = masterSettings != null ? masterSettings.names() : null;
					for (int i = 0; masterSettingNames != null && i < masterSettingNames.length(); i++) {
						String settingName = masterSettingNames.getString(i);
						JSONObject settingObject = masterSettings.optJSONObject(settingName);
						if (settingObject != null) {
							TSetting setting = parseSetting(settingObject, settingName, builder);
							result.put(settingName, setting);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	public <TSettingCategory, TSetting, TOption> Map<TSettingCategory, ArrayList<TSetting>> parseCategories(InputStream categoriesStream,
																											 InputStream masterSettingsStream,
																											 SettingsTreeBuilder<TSettingCategory,
																													 TSetting, TOption> builder) {
		// LinkedHashMap keeps categories in document order. If builder.newHint returns equal keys
		// for two categories, the later list replaces the earlier one.
		Map<TSettingCategory, ArrayList<TSetting>> categories = new LinkedHashMap<TSettingCategory, ArrayList<TSetting>>();

		if (categoriesStream != null) {

			String categoriesJson = IoUtils.readStream(categoriesStream);

			if (categoriesJson != null) {

				JSONArray categoriesArray = null;
				// Master settings are parsed before the categories JSON, so the master stream is
				// consumed even when the categories turn out to be invalid.
				Map<String, TSetting> master = parseMasterSettings(masterSettingsStream, builder);

				try {
					categoriesArray = new JSONArray(categoriesJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}


				if (categoriesArray != null) {
					for (int i = 0; i < categoriesArray.length(); i++) {
						JSONObject categoryObject = categoriesArray.optJSONObject(i);
						if (categoryObject != null) {
							String categoryId = categoryObject.optString("id");
							if (categoryId != null) {
								TSettingCategory key = builder.newHint(categoryId, resolveLabel(categoryId, categoryObject));
								ArrayList<TSetting> settingsArray = parseSettingList(categoryObject, builder, master);
								if (settingsArray != null) {
									categories.put(key, settingsArray);
								}
							}
						}
					}
				}
			}
		}

		return categories;
	}
}
