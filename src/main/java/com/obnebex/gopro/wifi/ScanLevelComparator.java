/*
 * Orders scan results by descending signal level, so a result at -40 sorts before one at -70. The
 * raw Comparator casts each argument to ScanResult.
 */
package com.obnebex.gopro.wifi;

import android.net.wifi.ScanResult;

import java.util.Comparator;

class ScanLevelComparator implements Comparator {
	final GoProWifiManager wifi;

	ScanLevelComparator(GoProWifiManager wifi) {
		this.wifi = wifi;
	}

	public int compareLevel(ScanResult obj1, ScanResult obj2) {
		return Integer.valueOf(obj2.level).compareTo(Integer.valueOf(obj1.level));		
	}

	@Override
	public int compare(Object obj1, Object obj2) {
		return compareLevel((ScanResult) obj1, (ScanResult) obj2);
	}
}
