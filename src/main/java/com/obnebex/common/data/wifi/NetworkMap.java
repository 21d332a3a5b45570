/*
 * Groups values under their SSID and keeps every value in insertion order, duplicates included;
 * put creates a list the first time a name is seen.
 */
package com.obnebex.common.data.wifi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Multimap from SSID to the networks with that name.
 */
class NetworkMap<V> {

    private final Map<String, List<V>> entries = new HashMap<String, List<V>>();

    NetworkMap(WifiConnectionService owner) {
    }

    void put(String ssid, V value) {
        List<V> values = entries.get(ssid);
        if (values == null) {
            values = new ArrayList<V>(3);
            entries.put(ssid, values);
        }
        values.add(value);
    }

    /**
     * Never null; an unknown SSID gives an empty list.
     */
    List<V> getAll(String ssid) {
        List<V> values = entries.get(ssid);
        // For a known SSID the stored list itself is returned, so changing it changes the map; the
        // empty list for an unknown SSID cannot be modified.
        return values != null ? values : Collections.<V>emptyList();
    }
}
