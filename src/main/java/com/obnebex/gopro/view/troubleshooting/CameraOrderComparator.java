/*
 * Orders connection targets into two groups by name. Names with a stored camera setting, or for
 * which GoProWifiManager.isGoProMac returns true, form the first group, and all other names form
 * the second.
 */
package com.obnebex.gopro.view.troubleshooting;

import com.obnebex.gopro.wifi.GoProWifiManager;
import com.obnebex.gopro.connection.CameraPrefs;
import com.obnebex.gopro.connection.ConnectionTarget;

import java.util.Comparator;

// Sorts known cameras before unknown networks.
class CameraOrderComparator implements Comparator {

    final CameraListAdapter adapter;

    CameraOrderComparator(CameraListAdapter adapter) {
        this.adapter = adapter;
    }

    public int compareItems(ConnectionTarget lhs, ConnectionTarget rhs) {
        boolean lhsUnknown = -1 == CameraPrefs.getCameraSetting(lhs.getName())
                && !GoProWifiManager.isGoProMac(lhs.getName());
        boolean rhsUnknown = -1 == CameraPrefs.getCameraSetting(rhs.getName())
                && !GoProWifiManager.isGoProMac(rhs.getName());
        // Boolean FALSE compares below TRUE, so a known lhs against an unknown rhs gives a
        // negative result and lhs sorts first; two items in the same group compare as 0.
        return Boolean.valueOf(lhsUnknown).compareTo(rhsUnknown);
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareItems((ConnectionTarget) lhs, (ConnectionTarget) rhs);
    }
}
