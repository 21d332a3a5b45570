/*
 * Immutable key and title pair for a settings group. The key alone serves as its id, its group key
 * and its string form, so two hints with the same key print alike.
 */
package com.obnebex.gopro.model.settings;

/**
 * A group of settings shown together under one title; the key names the group.
 */
public class DisplayHint {

    private final String key;
    private final String title;

    public DisplayHint(String key, String title) {
        this.key = key;
        this.title = title;
    }

    public String getId() {
        return key;
    }

    public String getGroupKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return key;
    }
}
