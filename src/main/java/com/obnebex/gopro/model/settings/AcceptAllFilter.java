/*
 * Item filter that matches every DynamicSetting, null included; it only stores the
 * GoProSettingsManager passed to its constructor.
 */
package com.obnebex.gopro.model.settings;

import com.obnebex.gopro.recording.ItemFilter;

class AcceptAllFilter implements ItemFilter<DynamicSetting> {

	AcceptAllFilter(GoProSettingsManager goProSettingsManager) {
		this.owner = goProSettingsManager;
	}

	@Override
	public boolean matches(DynamicSetting item) {
		return true;
	}

	final GoProSettingsManager owner;
}
