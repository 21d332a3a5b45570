/*
 * Callback handed the full current set of selected enum values after each change.
 */
package com.obnebex.gopro.model.observer;

import java.util.EnumSet;

public interface EnumSetListener<T extends Enum<T>> {
    void onSelectionChanged(EnumSet<T> currentSelection);
}
