/*
 * Keeps one lazily created Mixpanel client and records app launches. trackFirstLaunch identifies
 * both the user and the people profile by the device's ANDROID_ID. It then adds one to an App
 * Launches counter and sets First Launch to the current local time.
 */
package com.obnebex.gopro.analytics;

import android.content.Context;
import android.provider.Settings;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public final class MixpanelHelper {

	private static MixpanelAPI mixpanel;

	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	
	public static MixpanelAPI getMixpanel(Context context) {
		// The context of the first call creates the client, and later contexts are ignored.
		if (mixpanel == null) {
			mixpanel = MixpanelAPI.getInstance(context, "YOUR_MIXPANEL_TOKEN");
		}
		return mixpanel;		
	}
	
	public static void trackFirstLaunch(Context context) {
		String uuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		getMixpanel(context).identify(uuid);
		getMixpanel(context).getPeople().identify(uuid);
		getMixpanel(context).getPeople().increment("App Launches", 1.0);
		// record the current time as the "First Launch" property
		try {
			JSONObject props = new JSONObject();
			props.put("First Launch", DATE_FORMAT.format(Calendar.getInstance().getTime()));
			getMixpanel(context).getPeople().set(props);
		} catch (JSONException e) { }
	}
}
