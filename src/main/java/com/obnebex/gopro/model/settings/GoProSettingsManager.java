/*
 * Builds lookup tables from setting keys and numeric codes to Android string and drawable resource
 * ids. It picks the model and filter raw resources for the connected camera and turns them into
 * settings grouped for display. The constructor fills the shared static name and icon maps and
 * creates a ResourceSettingsLookup that reads them. loadCameraSettings parses the model and filter
 * streams into settings grouped by DisplayHint, filters them, drops empty groups and then updates
 * each setting's visibility. Filter states from loadFilters feed containsNoMatch, which the mode
 * checks test against the camera's current setting values.
 */
package com.obnebex.gopro.model.settings;

import android.content.Context;
import android.content.res.Resources;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.gopro.GoProCamSuite;
import com.obnebex.gopro.model.CameraController;
import com.obnebex.gopro.model.VersionNumber;
import com.obnebex.gopro.model.camera.CameraMode;
import com.obnebex.gopro.model.settings.callbacks.SettingResources;
import com.obnebex.gopro.recording.CollectionFilters;
import com.obnebex.gopro.recording.ItemFilter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GoProSettingsManager {
    /**
     * Static and package-private, so these two maps are shared by every instance and read directly
     * by ResourceSettingsLookup. Each build call refills the same map object in place and returns
     * it, so a later instance's constructor reuses the map rather than starting from an empty one.
     */
    static HashMap<String, Integer> nameIds = new HashMap<String, Integer>();
    static HashMap<String, Integer> iconIds = new HashMap<String, Integer>();

	/**
	 * Keyed mostly by numeric codes held as strings, plus a few GPCAMERA_ names; many codes are
	 * stored with -1, the same value getIconId returns for a key with no icon.
	 */
	private static HashMap<String, Integer> codeIconIds = new HashMap<String, Integer>();
	private static HashMap<String, Integer> codeNameIds = new HashMap<String, Integer>();
	private final CameraController model;
	private final SettingResources settingsSource;

	/**
	 * Set from GoProCamSuite.getInstance(); every getString and openRawResource call in this class
	 * and in ResourceSettingsLookup goes through it.
	 */
	final Context context;

    public GoProSettingsManager(Context context, CameraController model) {
        this.model = model;
        this.context =  GoProCamSuite.getInstance();

        // These must run before any lookup through settingsSource, because ResourceSettingsLookup
        // answers null or -1 for any key the static maps do not yet hold.
        iconIds = GoProSettingsManager.buildIconMap();
        nameIds = GoProSettingsManager.buildNameMap();
		
		codeIconIds = GoProSettingsManager.buildCodeIconMap();
		
		// context is already assigned above, which matters because getDisplayName reads it through
		// this manager reference.
		settingsSource = new ResourceSettingsLookup(this);
    }

	/**
	 * Adds each entry to the shared static map and returns that same map, so repeated calls only
	 * overwrite the same keys. Several keys share one string; for example, both photo and video
	 * resolution map to setting_resolution.
	 */
	public static HashMap<String, Integer> buildNameMap() {
		nameIds.put("CAMERA_RESET_DEFAULT_ADVANCED_SETTINGS_ID", R.string.setting_protune_reset);
		nameIds.put("CAMERA_BEEPING_SOUND_ID", R.string.setting_sound);
		nameIds.put("CAMERA_BURST_RATE_ID", R.string.setting_burst_rate);
		nameIds.put("CAMERA_CONTINUOUS_SHOT_ID", R.string.setting_continuous_shot);
		nameIds.put("CAMERA_DEFAULT_POWER_ON_ID", R.string.setting_defaultpower);
		nameIds.put("CAMERA_FIELD_OF_VIEW_ID", R.string.setting_fov);
		nameIds.put("CAMERA_FRAME_RATE_ID", R.string.setting_frame_rate);
		nameIds.put("CAMERA_LED_BLINKING_ID", R.string.setting_led);
		nameIds.put("CAMERA_LOOPING_ID", R.string.setting_looping);
		nameIds.put("CAMERA_PHOTO_RESOLUTION_ID", R.string.setting_resolution);
		nameIds.put("CAMERA_PREVIEW_ID", R.string.setting_preview);
		nameIds.put("CAMERA_PROTUNE_ID", R.string.setting_protune);
		nameIds.put("CAMERA_SPOT_METER_ID", R.string.setting_spotmeter);
		nameIds.put("CAMERA_TIME_INTERVAL_ID", R.string.setting_time_lapse);
		nameIds.put("CAMERA_UPSIDE_DOWN_IMAGE_CAPTURE_ID", R.string.setting_updown);
		nameIds.put("CAMERA_VIDEO_PLUS_PHOTO_ID", R.string.setting_video_photo);
		nameIds.put("CAMERA_VIDEO_RESOLUTION_ID", R.string.setting_resolution);
		nameIds.put("CAMERA_VIDEO_STANDARD_MODE_ID", R.string.setting_ntsc);
		nameIds.put("CAMERA_COLOR_ID", R.string.setting_color);
		nameIds.put("CAMERA_EXPOSURE_COMPENSATION_ID", R.string.setting_exposure_compensation);
		nameIds.put("CAMERA_GAIN_ID", R.string.setting_gain);
		nameIds.put("CAMERA_SHARPNESS_ID", R.string.setting_sharpness);
		nameIds.put("CAMERA_WHITE_BALANCE_ID", R.string.setting_white_balance);
		nameIds.put("CAMERA_LOCATE_ID", R.string.setting_locate_camera);
		nameIds.put("CAMERA_LOW_LIGHT_ID", R.string.setting_low_light);
		nameIds.put("CAMERA_DELETE_LAST_FILE_ID", R.string.setting_delete_last_file);
		nameIds.put("CAMERA_DELETE_ALL_FILES_ID", R.string.setting_delete_all_files_from_sd_card);
		nameIds.put("DUAL_CAMERA_VERSION_ID", R.string.setting_version);
		nameIds.put("GPCAMERA_GROUP_CAMERA_SETTINGS_ID",R.string.setting_section_camera);
		nameIds.put("GPCAMERA_GROUP_CAPTURE_SETTINGS_ID",R.string.setting_section_capture);
		nameIds.put("GPCAMERA_GROUP_ADVANCED_SETTINGS_ID",R.string.setting_section_advanced_settings);
		nameIds.put("GPCAMERA_GROUP_SETUP_ID",R.string.setting_section_setup);
		nameIds.put("GPCAMERA_GROUP_DELETE_ID", R.string.section_delete);
		nameIds.put("GPCAMERA_GROUP_WIFI_NETWORK_ID",R.string.section_wireless_settings);
		nameIds.put("GPCAMERA_GROUP_WIRELESS_CONTROLS",R.string.section_wireless_controls);
		nameIds.put("GPCAMERA_GROUP_CAMERA_STATUS",R.string.section_camera_status);
		nameIds.put("GPCAMERA_GROUP_CAMERA_INFO",R.string.section_camera_info);
		nameIds.put("GPCAMERA_LOCATE_ID",R.string.setting_locate_camera);
		nameIds.put("GPCAMERA_DELETE_LAST_FILE_ID",R.string.setting_delete_last_file);
		nameIds.put("GPCAMERA_DELETE_ALL_FILES_ID",R.string.setting_delete_all_files_from_sd_card);
		nameIds.put("GPCAMERA_SET_DATE_AND_TIME_ID",R.string.setting_date);
		nameIds.put("GPCAMERA_NETWORK_NAME_ID",R.string.setting_network_name);
		nameIds.put("GPCAMERA_NETWORK_VERSION_ID",R.string.setting_network_version);
		nameIds.put("GPCAMERA_BATTERY_LEVEL_ID",R.string.setting_battery_level);
		nameIds.put("GPCAMERA_SDCARD_CAPACITY_ID",R.string.setting_sd_capacity);
		nameIds.put("GPCAMERA_INFO_NAME_ID",R.string.setting_name);
		nameIds.put("GPCAMERA_INFO_VERSION_ID",R.string.setting_version);
		return nameIds;
	}
	
	/**
	 * Parses the model and filter files into settings grouped by display category. Only settings
	 * the item filter keeps are returned, and categories left with no settings are removed.
	 * Returns an empty map if reading fails.
	 */
	private Map<DisplayHint,ArrayList<DynamicSetting>> loadSettings(
			SettingResources reader, 
			ItemFilter<DynamicSetting> itemFilter){
		// Stays null only until parseCategories returns; the catch below replaces it with an empty
		// map, so a missing resource never yields null.
		Map<DisplayHint,ArrayList<DynamicSetting>> retVal = null;
		
		try {
			SettingsTreeParser parser = new SettingsTreeParser(reader);
			
			// Both raw resources are chosen by camera model and firmware. openRawResource throws
			// Resources.NotFoundException for a missing id, and that is the only exception the
			// catch handles.
			final InputStream modelStream = openModelStream();			
			final InputStream filterStream = openFilterStream();

			// parse the model and filter files into dynamic settings per category
			retVal = parser.parseCategories(
					modelStream, 
					filterStream, 
					new SettingBuilder(this));

            // Removals are collected here and done after the loop, because removing through the
            // map while iterating its keySet would break the iteration (a HashMap throws
            // ConcurrentModificationException). Replacing the value of an existing key, as the
            // loop does, is allowed.
            Set<DisplayHint> emptyKeys = new HashSet<DisplayHint>();

			// apply the item filter and drop categories that end up empty
            for (DisplayHint key : retVal.keySet()) {
                // Example: a category holding three settings, all rejected by the filter, gets an
                // empty list here and is queued for removal; with AcceptAllFilter no list should
                // shrink.
                retVal.put(key, CollectionFilters.filter(retVal.get(key), itemFilter));
                if (retVal.get(key).isEmpty()) {
                    emptyKeys.add(key);
                }
            }

            for (DisplayHint emptyKey : emptyKeys) {
                retVal.remove(emptyKey);
            }
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			// On a read failure the caller gets an empty map, which it refreshes and flattens.
			retVal = new HashMap<>();
		}
		
		return retVal;
	}
	
	/**
	 * Uses the same in-place pattern as buildNameMap. Any key without an entry here makes
	 * getIconId return -1. Some icons are shared, for example every delete key uses
	 * ic_delete_black.
	 */
	public static HashMap<String, Integer> buildIconMap() {
		iconIds.put("CAMERA_RESET_DEFAULT_ADVANCED_SETTINGS_ID", R.drawable.ic_protunereset_white);
		iconIds.put("CAMERA_BEEPING_SOUND_ID", R.drawable.ic_beeps_black);
		iconIds.put("CAMERA_BURST_RATE_ID", R.drawable.ic_burstrate_white);
		iconIds.put("CAMERA_CONTINUOUS_SHOT_ID", R.drawable.ic_continousshotrate_white);
		iconIds.put("CAMERA_DEFAULT_POWER_ON_ID", R.drawable.ic_defaultmode_black);
		iconIds.put("CAMERA_FIELD_OF_VIEW_ID", R.drawable.ic_fieldofview_white);
		iconIds.put("CAMERA_FRAME_RATE_ID", R.drawable.ic_framespersecond_white);
		iconIds.put("CAMERA_LED_BLINKING_ID", R.drawable.ic_ledblink_black);
		iconIds.put("CAMERA_LOCATE_ID", R.drawable.ic_cameralocate_black);
		iconIds.put("CAMERA_LOW_LIGHT_ID", R.drawable.ic_night_white);
		iconIds.put("CAMERA_LOOPING_ID", R.drawable.ic_looping_white);
		iconIds.put("CAMERA_PHOTO_RESOLUTION_ID", R.drawable.ic_megapixels_white);
		iconIds.put("CAMERA_PREVIEW_ID", R.drawable.ic_lifeviewtoggle_black);
		iconIds.put("CAMERA_PROTUNE_ID", R.drawable.ic_protune_white);
		iconIds.put("CAMERA_SPOT_METER_ID", R.drawable.ic_spotmeter_white);
		iconIds.put("CAMERA_TIME_INTERVAL_ID", R.drawable.ic_interval_white);
		iconIds.put("CAMERA_UPSIDE_DOWN_IMAGE_CAPTURE_ID", R.drawable.ic_orientation_black);
		iconIds.put("CAMERA_VIDEO_PLUS_PHOTO_ID", R.drawable.ic_videophoto_white);
		iconIds.put("CAMERA_VIDEO_RESOLUTION_ID", R.drawable.ic_resolution_white);
		iconIds.put("CAMERA_VIDEO_STANDARD_MODE_ID", R.drawable.ic_videoformat_black);
		iconIds.put("CAMERA_COLOR_ID", R.drawable.ic_color_white);
		iconIds.put("CAMERA_EXPOSURE_COMPENSATION_ID", R.drawable.ic_exposurecompensation_white);
		iconIds.put("CAMERA_GAIN_ID", R.drawable.ic_isolimit_white);
		iconIds.put("CAMERA_SHARPNESS_ID", R.drawable.ic_sharpness_white);
		iconIds.put("CAMERA_WHITE_BALANCE_ID", R.drawable.ic_whitebalance_white);
		
		iconIds.put("CAMERA_DELETE_ALL_FILES_ID", R.drawable.ic_delete_black);
		iconIds.put("GPCAMERA_LOCATE_ID", R.drawable.ic_cameralocate_black);
		iconIds.put("GPCAMERA_DELETE_LAST_FILE_ID", R.drawable.ic_delete_black);
		iconIds.put("GPCAMERA_DELETE_ALL_FILES_ID", R.drawable.ic_delete_black);
		iconIds.put("GPCAMERA_SET_DATE_AND_TIME_ID", R.drawable.ic_setdatetime_black);
		iconIds.put("GPCAMERA_NETWORK_NAME_ID", R.drawable.ic_cameraname_black);
		iconIds.put("GPCAMERA_NETWORK_VERSION_ID", R.drawable.ic_cameraversion_black);
		iconIds.put("GPCAMERA_BATTERY_LEVEL_ID", R.drawable.ic_batteryfull_black);
		iconIds.put("GPCAMERA_SDCARD_CAPACITY_ID", R.drawable.ic_sdcardinfo_black);
		iconIds.put("GPCAMERA_INFO_NAME_ID", R.drawable.ic_cameraname_black);
		iconIds.put("GPCAMERA_INFO_VERSION_ID", R.drawable.ic_cameraversion_black);
		return iconIds;
	}
	
	/**
	 * Fills the code map in place. When a key is put twice, the later value replaces the earlier
	 * one, so the repeated -1 entries for 60, 61, 62 and 64 leave a single -1 each.
	 */
	public static HashMap<String, Integer> buildCodeIconMap() {
		codeIconIds.put("67", -1);
		codeIconIds.put("71", -1);
		codeIconIds.put("40", -1);
		codeIconIds.put("43", R.drawable.ic_fieldofview_white);
		codeIconIds.put("42", R.drawable.ic_framespersecond_white);
		codeIconIds.put("65", -1);
		codeIconIds.put("66", -1);
		codeIconIds.put("48", -1);
		codeIconIds.put("46", -1);
		codeIconIds.put("45", -1);
		codeIconIds.put("44", -1);
		codeIconIds.put("41", -1);
		codeIconIds.put("47", -1);
		codeIconIds.put("29", R.drawable.ic_burstrate_white);
		codeIconIds.put("70", R.drawable.ic_defaultsubmode_black);
		codeIconIds.put("27", R.drawable.ic_defaultsubmode_black);				//setting_default_sub_mode_multi
		codeIconIds.put("32", R.drawable.ic_timelapseinterval_white);
		codeIconIds.put("34", R.drawable.ic_protune_white);
		codeIconIds.put("36", R.drawable.ic_color_white);
		codeIconIds.put("39", R.drawable.ic_exposurecompensation_white);
		codeIconIds.put("37", R.drawable.ic_isolimit_white);
		codeIconIds.put("38", R.drawable.ic_sharpness_white);
		codeIconIds.put("31", R.drawable.ic_multishot_white);
		codeIconIds.put("35", R.drawable.ic_whitebalance_white);
		codeIconIds.put("28", R.drawable.ic_megapixels_white);
		codeIconIds.put("33", R.drawable.ic_spotmeter_white);
		codeIconIds.put("30", R.drawable.ic_timelapseinterval_white);
		codeIconIds.put("18", R.drawable.ic_continousshotrate_white);
		codeIconIds.put("69", R.drawable.ic_defaultsubmode_black);
		codeIconIds.put("16", R.drawable.ic_defaultsubmode_black);				//setting_default_sub_mode_photo
		codeIconIds.put("21", R.drawable.ic_protune_white);
		codeIconIds.put("23", R.drawable.ic_color_white);
		codeIconIds.put("26", R.drawable.ic_exposurecompensation_white);
		codeIconIds.put("24", R.drawable.ic_isolimit_white);
		codeIconIds.put("25", R.drawable.ic_sharpness_white);
		codeIconIds.put("19", R.drawable.ic_singlephoto);
		codeIconIds.put("22", R.drawable.ic_whitebalance_white);
		codeIconIds.put("17", R.drawable.ic_megapixels_white);
		codeIconIds.put("20", R.drawable.ic_spotmeter_white);
		codeIconIds.put("59", R.drawable.ic_autooff_black);
		codeIconIds.put("56", R.drawable.ic_beeps_black);
		codeIconIds.put("53", R.drawable.ic_defaultsubmode_black);				//setting_default_mode
		codeIconIds.put("49", -1);
		codeIconIds.put("50", -1);
		codeIconIds.put("51", -1);
		codeIconIds.put("55", R.drawable.ic_ledblink_black);
		codeIconIds.put("52", R.drawable.ic_orientation_black);
		codeIconIds.put("58", R.drawable.ic_onscreendisplay_black);
		codeIconIds.put("54", R.drawable.ic_quickcapture_black);
		codeIconIds.put("62", -1);
		codeIconIds.put("60", -1);
		codeIconIds.put("61", -1);
		codeIconIds.put("64", -1);
		codeIconIds.put("57", R.drawable.ic_videoformat_black);
		codeIconIds.put("63", -1);
		codeIconIds.put("62", -1);
		codeIconIds.put("60", -1);
		codeIconIds.put("61", -1);
		codeIconIds.put("64", -1);
		codeIconIds.put("68", R.drawable.ic_defaultsubmode_black);
		codeIconIds.put("1", R.drawable.ic_defaultsubmode_black);				//setting_default_sub_mode_video
		codeIconIds.put("4", R.drawable.ic_fieldofview_white);
		codeIconIds.put("3", R.drawable.ic_framespersecond_white);
		codeIconIds.put("6", R.drawable.ic_looping_white);
		codeIconIds.put("8", R.drawable.ic_night_white);
		codeIconIds.put("7", R.drawable.ic_interval_white);
		codeIconIds.put("10", R.drawable.ic_protune_white);
		codeIconIds.put("12", R.drawable.ic_color_white);
		codeIconIds.put("15", R.drawable.ic_exposurecompensation_white);
		codeIconIds.put("13", R.drawable.ic_isolimit_white);
		codeIconIds.put("14", R.drawable.ic_sharpness_white);
		codeIconIds.put("11", R.drawable.ic_whitebalance_white);
		codeIconIds.put("2", R.drawable.ic_resolution_white);
		codeIconIds.put("9", R.drawable.ic_spotmeter_white);
		codeIconIds.put("5", R.drawable.ic_timelapseinterval_white);
		// This replaces the -1 put for "63" earlier, so that code ends with the wireless-mode
		// icon.
		codeIconIds.put("63", R.drawable.ic_wirelessmode_black);
		
		codeIconIds.put("GPCAMERA_LOCATE_ID", R.drawable.ic_cameralocate_black);
		codeIconIds.put("GPCAMERA_DELETE_LAST_FILE_ID", R.drawable.ic_delete_black);
		codeIconIds.put("GPCAMERA_DELETE_ALL_FILES_ID", R.drawable.ic_delete_black);
		codeIconIds.put("GPCAMERA_SET_DATE_AND_TIME_ID", R.drawable.ic_setdatetime_black);
		codeIconIds.put("GPCAMERA_NETWORK_NAME_ID", R.drawable.ic_cameraname_black);
		codeIconIds.put("GPCAMERA_NETWORK_VERSION_ID", R.drawable.ic_cameraversion_black);
		codeIconIds.put("GPCAMERA_BATTERY_LEVEL_ID", R.drawable.ic_batteryfull_black);
		codeIconIds.put("GPCAMERA_SDCARD_CAPACITY_ID", R.drawable.ic_sdcardinfo_black);
		codeIconIds.put("GPCAMERA_INFO_NAME_ID", R.drawable.ic_cameraname_black);
		codeIconIds.put("GPCAMERA_INFO_VERSION_ID", R.drawable.ic_cameraversion_black);
		
		
		codeIconIds.put("GPCAMERA_MULTISHOT_PROTUNE_RESET_TO_DEFAULT", R.drawable.ic_protunereset_white);
		codeIconIds.put("GPCAMERA_PHOTO_PROTUNE_RESET_TO_DEFAULT", R.drawable.ic_protunereset_white);
		codeIconIds.put("GPCAMERA_VIDEO_PROTUNE_RESET_TO_DEFAULT", R.drawable.ic_protunereset_white);
		
		return codeIconIds;
	}
	
	/**
	 * Fills the code-to-string map in place and returns it. Several codes share one string; for
	 * example, 5, 6, 7, 30 and 32 all map to setting_interval.
	 */
	public static HashMap<String, Integer> buildCodeNameMap() {
		codeNameIds.put("29", R.string.setting_burst_rate);
		codeNameIds.put("27", R.string.setting_default_sub_mode_multi);
		codeNameIds.put("32", R.string.setting_interval);
		codeNameIds.put("34", R.string.setting_protune);
		codeNameIds.put("36", R.string.setting_color);
		codeNameIds.put("39", R.string.setting_exposure_compensation);
		codeNameIds.put("37", R.string.setting_gain);
		codeNameIds.put("38", R.string.setting_sharpness);
		codeNameIds.put("31", R.string.setting_exposure_time);
		codeNameIds.put("35", R.string.setting_white_balance);
		codeNameIds.put("28", R.string.setting_resolution);
		codeNameIds.put("33", R.string.setting_spotmeter);
		codeNameIds.put("30", R.string.setting_interval);
		codeNameIds.put("18", R.string.setting_continuous_rate);
		codeNameIds.put("16", R.string.setting_default_sub_mode_photo);
		codeNameIds.put("21", R.string.setting_protune);
		codeNameIds.put("23", R.string.setting_color);
		codeNameIds.put("26", R.string.setting_exposure_compensation);
		codeNameIds.put("24", R.string.setting_gain);
		codeNameIds.put("25", R.string.setting_sharpness);
		codeNameIds.put("19", R.string.setting_exposure_time);
		codeNameIds.put("22", R.string.setting_white_balance);
		codeNameIds.put("17", R.string.setting_resolution);
		codeNameIds.put("20", R.string.setting_spotmeter);
		codeNameIds.put("59", R.string.setting_auto_power_down);
		codeNameIds.put("56", R.string.setting_beep_volume);
		codeNameIds.put("53", R.string.setting_default_mode);
		codeNameIds.put("52", R.string.setting_screen_orientation);
		codeNameIds.put("58", R.string.setting_osd);
		codeNameIds.put("54", R.string.setting_quick_capture);
		codeNameIds.put("57", R.string.setting_video_format);
		codeNameIds.put("1", R.string.setting_default_sub_mode_video);
		codeNameIds.put("4", R.string.setting_fov);
		codeNameIds.put("3", R.string.setting_frame_rate);
		codeNameIds.put("6", R.string.setting_interval);
		codeNameIds.put("8", R.string.setting_low_light);
		codeNameIds.put("7", R.string.setting_interval);
		codeNameIds.put("10", R.string.setting_protune);
		codeNameIds.put("12", R.string.setting_color);
		codeNameIds.put("15", R.string.setting_exposure_compensation);
		codeNameIds.put("13", R.string.setting_gain);
		codeNameIds.put("14", R.string.setting_sharpness);
		codeNameIds.put("11", R.string.setting_white_balance);
		codeNameIds.put("2", R.string.setting_resolution);
		codeNameIds.put("9", R.string.setting_spotmeter);
		codeNameIds.put("5", R.string.setting_interval);
		codeNameIds.put("63", R.string.setting_wireless_mode);
		
		codeNameIds.put("GPCAMERA_LOCATE_ID", R.string.setting_locate_camera);
		codeNameIds.put("GPCAMERA_DELETE_LAST_FILE_ID", R.string.setting_delete_last_file);
		codeNameIds.put("GPCAMERA_DELETE_ALL_FILES_ID", R.string.setting_delete_all_files_from_sd_card);
		codeNameIds.put("GPCAMERA_SET_DATE_AND_TIME_ID", R.string.setting_date);
		codeNameIds.put("GPCAMERA_NETWORK_NAME_ID", R.string.setting_network_name);
		codeNameIds.put("GPCAMERA_NETWORK_VERSION_ID", R.string.setting_network_version);
		codeNameIds.put("GPCAMERA_BATTERY_LEVEL_ID", R.string.setting_battery_level);
		codeNameIds.put("GPCAMERA_SDCARD_CAPACITY_ID", R.string.setting_sd_capacity);
		codeNameIds.put("GPCAMERA_INFO_NAME_ID", R.string.setting_name);
		codeNameIds.put("GPCAMERA_INFO_VERSION_ID", R.string.setting_version);
		
		
		codeNameIds.put("GPCAMERA_MULTISHOT_PROTUNE_RESET_TO_DEFAULT", R.string.setting_protune_reset);
		codeNameIds.put("GPCAMERA_PHOTO_PROTUNE_RESET_TO_DEFAULT", R.string.setting_protune_reset);
		codeNameIds.put("GPCAMERA_VIDEO_PROTUNE_RESET_TO_DEFAULT", R.string.setting_protune_reset);
		return codeNameIds;
	}
	
	/**
	 * Models 2, 3 and 4 share one model file, while openFilterStream gives each of them its own
	 * filter file.
	 */
	private InputStream openModelStream() {
		// pick the model file for the camera type
		int resId;
		switch (model.getCameraModel())
		{
			case 1:
				resId = R.raw.model_hd2;
				break;
			
			case 2:
			case 3:
			case 4:
				resId = R.raw.model_mav;
				break;
			
			case 10:
				resId = R.raw.model_indo_uluwata;
				break;
			
			default:
				// Any other model falls back on firmware. A null version, or one where
				// compareVersion against 1.25.0 is negative (such as 1.24.0), selects model_indo;
				// otherwise the phase2 file is used. The null test comes first, so compareVersion
				// is never called on null.
				resId = model.getFirmwareVersion() == null || model.getFirmwareVersion().compareVersion(new VersionNumber(1, 25, 0)) < 0 ? R.raw.model_indo : R.raw.model_indo_bawa_phase2;
				break;
		}
		return context.getResources().openRawResource(resId);
	}
	
	private InputStream openFilterStream() {
		int resId;
		// pick the filter file for the camera type
		switch (model.getCameraModel()) {
			case 1:
				resId = R.raw.filters_hd2;
				break;
			
			case 2:
				resId = R.raw.filters_mav_shores;
				break;
				
			case 3:
				resId = R.raw.filters_mav_blacks;
				break;
			
			case 4:
				resId = R.raw.filters_mav_todos;
				break;
			
			case 10:
				resId = R.raw.filters_indo_uluwatu;
				break;
			
			default:
				// Uses the same 1.25.0 threshold as openModelStream, so a given firmware gets a
				// matching pair: null or below gives model_indo with filters_indo_bawa, otherwise
				// both phase2 files.
				resId = model.getFirmwareVersion() == null || model.getFirmwareVersion().compareVersion(new VersionNumber(1, 25, 0)) < 0 ? R.raw.filters_indo_bawa : R.raw.filters_indo_bawa_phase2;
				break;
		}
		
		return context.getResources().openRawResource(resId);
	}
	
	/**
	 * Concatenates the categories in the order source.values() yields them. Settings keep their
	 * order within each category, and an empty map gives an empty list.
	 */
	public List<DynamicSetting> flattenSettings(
			Map<DisplayHint,ArrayList<DynamicSetting>> source){
		List<DynamicSetting> retVal = new ArrayList<>();
		for (ArrayList<DynamicSetting> categorySettings : source.values()) {
			retVal.addAll(categorySettings);
		}
		return retVal;
	}
	
	/**
	 * Modes without a case stay enabled. For the three listed modes, the mode turns off as soon as
	 * one state in model.getSettingList() has that mode's URL and matches the current values.
	 */
	public boolean isModeEnabled(CameraMode cameraMode){
		boolean isEnabled = true;
		
		switch (cameraMode) {
		case VideoPlusPhoto:
			isEnabled = containsNoMatch(model.getSettingList(), "camera/PN");
			break;
		case ContinuousShot:
			isEnabled = containsNoMatch(model.getSettingList(), "camera/CS");
			break;
		case Looping:
			isEnabled = containsNoMatch(model.getSettingList(), "camera/LO");
			break;

		default:
			break;
		}
		return isEnabled;
	}

	public boolean isContinuousShotEnabled(List<SettingsState> settingList) {
		// Both conditions must hold: a getCameraState() of 0 or less returns false without
		// scanning the list.
		return model.getCameraState() > 0 && containsNoMatch(settingList, "camera/CS");
	}
	
	/**
	 * Reads the current values once, then scans the list in order and returns false at the first
	 * state that has this URL and matches them. An empty list, or one with no state for the URL,
	 * yields true.
	 */
	public boolean containsNoMatch(List<SettingsState> settingsStates, String url){
		
		Map<String, Number> settingValues = 
				model.getSettingValues();
		
		for(SettingsState s : settingsStates){
			if(s.hasUrl(url) && 
					s.matchesState(settingValues)){
				return false;
			}
		}
		return true; 
	}
	/**
	 * Calls updateVisibility on each setting in place and leaves the map and its lists unchanged,
	 * so it can be called again on the same map.
	 */
	public void refreshAll(Map<DisplayHint, ArrayList<DynamicSetting>> settings){
		
		for(ArrayList<DynamicSetting> displayCategory : settings.values()){
			for(DynamicSetting dynamic : displayCategory){
				dynamic.updateVisibility();
			}
		}
		
	}

	public boolean isVideoPlusPhotoEnabled(List<SettingsState> src) {

		// Requires a camera number above 0 as well as no matching camera/PN filter entry.
		return model.getCameraNumber() > 0 && containsNoMatch(src, "camera/PN");
	}

	/**
	 * Same pattern as isVideoPlusPhotoEnabled, gated here by getLensState() being above 0.
	 */
	public boolean isLoopingEnabled(List<SettingsState> src) {

		return model.getLensState() > 0 && containsNoMatch(src, "camera/LO");
	}

	/**
	 * Camera models numbered 12 or above get an empty list without any resource being opened;
	 * loadCameraSettings uses the same cutoff.
	 */
	public ArrayList<SettingsState> loadFilters() {

		return model.getCameraModel() < 12 ? parseFilters() : new ArrayList<SettingsState>();
	}

	/**
	 * Reads the same filter resource that loadSettings uses. Only a missing resource is caught,
	 * and the empty list returned then makes containsNoMatch report true for every URL.
	 */
	ArrayList<SettingsState> parseFilters(){
		ArrayList<SettingsState> retVal;
		try {
			final InputStream filterStream = openFilterStream();
			retVal = new SettingsStateParser().parseSettingStates(filterStream);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			retVal = new ArrayList<SettingsState>();
		}
		return retVal;
	}
	/**
	 * Starts with an empty map so models 12 and above receive one. Otherwise it loads with
	 * AcceptAllFilter and then runs refreshAll, so each setting has had updateVisibility called
	 * before the caller sees it.
	 */
	public Map<DisplayHint,ArrayList<DynamicSetting>> loadCameraSettings(){
		// parse model/settings files and construct objects
		Map<DisplayHint,ArrayList<DynamicSetting>> retVal = new HashMap<>();

		if (model.getCameraModel() < 12) {
			retVal = loadSettings(settingsSource, new AcceptAllFilter(this));

			refreshAll(retVal);
		}

		return retVal;
	}
}
