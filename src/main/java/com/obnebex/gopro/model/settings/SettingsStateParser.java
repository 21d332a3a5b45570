/*
 * Reads a JSON document and builds one SettingsState per entry in its dynamic_settings array. Each
 * entry's state object becomes the required key/value pairs and its urls object becomes the
 * per-key value lists. A failure to read or parse returns null, while a null stream or a missing
 * array gives an empty list.
 */
package com.obnebex.gopro.model.settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsStateParser {
	public static final String TAG = SettingsStateParser.class.getSimpleName();

	/**
	 * A null entry, or one without a state object, yields a state with no requirements and no
	 * values, which matches everything but excludes nothing. The urls object is read only when a
	 * state object exists.
	 */
	private SettingsState parseSettingsState(JSONObject settingsStateObject) {
		SettingsState state = new SettingsState();
		if (settingsStateObject != null) {
			JSONObject stateObject = settingsStateObject.optJSONObject("state");
			if (stateObject != null) {
				JSONArray names = stateObject.names();
				for (int i = 0; names != null && i < names.length(); i++) {
					String name = names.optString(i);
					// Values that aren't integers become -1.
					Integer val = stateObject.optInt(name, -1);
					state.putState(name, val);
				}
				JSONObject urlsObject = settingsStateObject.optJSONObject("urls");
				if (urlsObject != null) {
					JSONArray urlNames = urlsObject.names();
					for (int i = 0; urlNames != null && i < urlNames.length(); i++) {
						String url = urlNames.optString(i);
						ArrayList<Integer> values = parseIntArray(urlsObject.optJSONArray(url));
						state.setValues(url, values);
					}
				}
			}
		}
		return state;
	}

	private ArrayList<Integer> parseIntArray(JSONArray array) {
		ArrayList<Integer> ints = new ArrayList<Integer>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// Elements that aren't integers become -1 rather than being skipped.
				ints.add(array.optInt(i, -1));
			}
		}


		return ints;
	}

	public ArrayList<SettingsState> parseSettingStates(InputStream inputStream) {

		ArrayList<SettingsState> settingStates = new ArrayList<SettingsState>();

		if (inputStream != null) {
			// Lines are joined without separators. JSON treats newlines as whitespace and can't
			// hold raw ones inside strings.
			BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
			StringBuilder sb = new StringBuilder();
			try {
				String temp;
				while ((temp = in.readLine()) != null) {
					sb.append(temp);
				}
				// Closes the caller's stream after reading it to the end.
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
				// Null, unlike an empty list, tells the caller the read failed.
				return null;
			}
			String stateStr = sb.toString();
			try {
				JSONObject root = new JSONObject(stateStr);
				JSONArray dynamicSettings = root.optJSONArray("dynamic_settings");
				if (dynamicSettings != null) {
					for (int i = 0; i < dynamicSettings.length(); i++) {
						JSONObject settingsStateObject = dynamicSettings.optJSONObject(i);
						SettingsState state = parseSettingsState(settingsStateObject);
						settingStates.add(state);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}

		return settingStates;
	}
}
