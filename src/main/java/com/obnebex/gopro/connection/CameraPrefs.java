/*
 * Stores camera settings and string preferences in the private "prefs_camera_archive" preferences
 * file. Setting keys are built by formatting a string resource with the given key, and a missing
 * setting reads as -1. Writes use commit, which blocks until the write is stored.
 */
package com.obnebex.gopro.connection;

import android.content.SharedPreferences;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.gopro.GoProCamSuite;

public class CameraPrefs 
{
	private static SharedPreferences getPrefs() {
		return GoProCamSuite.getInstance().getSharedPreferences("prefs_camera_archive", android.content.Context.MODE_PRIVATE); 
	}
	
	public static int getCameraSetting(String resourceKey) 
	{
		String modelKey = GoProCamSuite.getInstance().getString(R.string.setting_key_model, resourceKey);		
		return getPrefs().getInt(modelKey, -1);
	}
	
	public static void setCameraSetting(String resourceKey, int value) 
	{
		String modelKey = GoProCamSuite.getInstance().getString(R.string.setting_key_model, resourceKey);		
		getPrefs().edit().putInt(modelKey, value).commit();
	}

    public static boolean matchesPref(String key, String check) {
        // A missing key is read as "INVALID_SSID", so the check passes only for a stored value
        // equal to check.
        return getPrefs().getString(key, "INVALID_SSID").equals(check);
    }

    public static void setPref(String key, String value) {
        getPrefs().edit().putString(key, value).commit();
    }
}
