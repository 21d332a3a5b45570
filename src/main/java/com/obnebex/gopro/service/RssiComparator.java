/*
 * Orders camera bundles by extra_wifi_rssi, strongest signal first.
 */
package com.obnebex.gopro.service;

import android.os.Bundle;

import java.util.Comparator;

class RssiComparator implements Comparator {

    final CameraDiscoveryService service;

    RssiComparator(CameraDiscoveryService service) {
        this.service = service;
    }

    public int compareRssi(Bundle a, Bundle b) {
        Integer rssiB = b.getInt("extra_wifi_rssi");
        Integer rssiA = a.getInt("extra_wifi_rssi");
        // Comparing b to a reverses the order: a at -40 and b at -70 give a negative result, so a
        // sorts first.
        return rssiB.compareTo(rssiA);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareRssi((Bundle)o1, (Bundle)o2);
    }
}
