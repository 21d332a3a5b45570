/*
 * Holds a setting's label and identifier on top of the observer list from SafeObservable. The
 * identifier has no setter here and is assigned by subclasses.
 */
package com.obnebex.gopro.model;

import com.obnebex.gopro.model.observer.SafeObservable;
import com.obnebex.gopro.model.settings.callbacks.SettingObserver;

/**
 * Base of a setting: its label (name) and its request path (identifier), and the listeners
 * told about its changes.
 */
public abstract class ObservableSettings extends SafeObservable<SettingObserver> {

    protected String name;
    protected String identifier;

    public String getTitle() {
        return name;
    }

    /**
     * @return the identifier, not the label
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * The same value as getIdentifier.
     */
    public String getSettingKey() {
        return identifier;
    }

    /**
     * Sets the label.
     */
    public void setTitle(String name) {
        this.name = name;
    }
}
