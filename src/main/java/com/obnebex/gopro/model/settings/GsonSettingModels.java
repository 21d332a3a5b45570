/*
 * Nested plain field classes that mirror a settings description. Their snake_case fields match the
 * document's keys. The root response carries a version, modes with their settings and options,
 * filters, commands, device info, service endpoints and display hints, and each list holds
 * instances of the smaller classes defined alongside it.
 */
package com.obnebex.gopro.model.settings;

import java.util.List;

public class GsonSettingModels {
	public class GsonInfo {
		public int model_number;
		public String firmware_version;
		public String git_sha1;
		public String board_type;
		public String ap_ssid;
		public String serial_number;
		public String ap_mac;
		public String ap_has_default_credentials;
	}

	public class GsonSettingHint {
		public int setting_id;
		public String widget_type;
		public int precedence;
	}

	/**
	 * Pairs a list of setting id and value criteria with a blacklist naming one setting id and an
	 * array of its values.
	 */
	public class GsonSettingFilter {
		public List<GsonFilterCriteria> activated_by;
		public GsonBlacklist blacklist;
	}

	public class GsonCameraServices {
		public CameraService live_stream_start;
		public CameraService live_stream_stop;
		public CameraService media_list;
		public CameraService fw_update;
		public CameraService media_metadata;
		public CameraService platform_auth;
	}

	/**
	 * Describes a command by URL, key and label, with a regex and length bounds for entered text.
	 */
	public class GsonCommand {
		public String url;
		public String widget_type;
		public String key;
		public String display_name;
		public String regex;
		public int min_length;
		public int max_length;
	}

	public class GsonCommandHint {
		public int precedence;
		public String widget_type;
		public String command_key;
	}

	public class GsonBlacklist {
		public int setting_id;
		public int[] values;
	}

	public class GsonSetting {
		public String path_segment;
		public int id;
		public String display_name;
		public List<GsonSettingOption> options;
	}

	/**
	 * Root object; each list field holds the matching nested class.
	 */
	public class GsonSettingResponse {
		public List<GsonSettingFilter> filters;
		public float version;
		public List<GsonSettingMode> modes;
		public List<GsonCommand> commands;
		public GsonInfo info;
		public GsonCameraServices services;
		public List<GsonDisplayHint> display_hints;
	}

	public class GsonSettingOption {
		public int value;
		public String display_name;
	}

	/**
	 * A mode with its numeric value and the settings that belong to it.
	 */
	public class GsonSettingMode {
		public String path_segment;
		public int value;
		public List<GsonSetting> settings;
	}

	public class GsonFilterCriteria {
		public int setting_id;
		public int setting_value;
	}

	/**
	 * Groups setting hints and command hints under one key and display name, each hint carrying a
	 * widget type and precedence.
	 */
	public class GsonDisplayHint {
		public String key;
		public String display_name;
		public List<GsonSettingHint> settings;
		public List<GsonCommandHint> commands;
	}
}
