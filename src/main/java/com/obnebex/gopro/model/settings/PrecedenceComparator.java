/*
 * Orders DynamicSettings by ascending precedence for SettingsLoader's hint-group sort; equal
 * values give 0, and comparing with > and < avoids the overflow that subtraction could hit.
 */
package com.obnebex.gopro.model.settings;

import java.util.Comparator;

class PrecedenceComparator implements Comparator<DynamicSetting> {

	public int comparePrecedence(DynamicSetting lhs, DynamicSetting rhs) {
		int lhsId = lhs.getPrecedence();
		int rhsId = rhs.getPrecedence();
		return lhsId > rhsId ? 1 : lhsId < rhsId ? -1 : 0;
	}


	@Override
	public int compare(DynamicSetting lhs, DynamicSetting rhs) {
		return comparePrecedence(lhs, rhs);
	}

	final SettingsLoader owner;


	PrecedenceComparator(SettingsLoader settingsLoader) {
		this.owner = settingsLoader;
	}

}
