/*
 * Public, mutable holder for what SettingsLoader.parse produces. The settings field holds both
 * settings and commands, and parse stores hint groups in the order the JSON lists them.
 */
package com.obnebex.gopro.model.settings;

import com.obnebex.gopro.model.settings.GsonSettingModels.GsonInfo;
import com.obnebex.gopro.model.settings.GsonSettingModels.GsonSettingMode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class SettingsBundle {

	public GsonInfo info;

	public ArrayList<SettingsState> filters;
	
	public Map<DisplayHint, ArrayList<DynamicSetting>> hintGroups;
	
	public Collection<DynamicSetting> settings;
	
	public List<GsonSettingMode> modes;
	
	public float version;
	
	public Map<String, CameraService> services;
}
