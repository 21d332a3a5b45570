/*
 * Holds one release as read from the change log XML; changes is filled in document order while
 * parsing, after the entry has been created.
 */
package com.obnebex.common.dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * One release of the change log: its version name, its version code (the priority it is sorted
 * by, newest first) and its changes.
 */
class Entry {
    final int priority;
    final String version;
    final List<String> changes = new ArrayList<String>();

    Entry(int priority, String version) {
        this.priority = priority;
        this.version = version;
    }
}
