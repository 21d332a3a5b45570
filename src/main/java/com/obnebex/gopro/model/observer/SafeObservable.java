package com.obnebex.gopro.model.observer;

import android.database.Observable;
import android.util.Log;

/**
 * Observable that logs instead of throwing when an observer is registered twice or is not registered.
 */
public abstract class SafeObservable<T> extends Observable<T> {
    public static final String tag = SafeObservable.class.getSimpleName();

    @Override
    public void registerObserver(final T observer) {
        // The base Observable throws IllegalStateException for an observer that is already
        // registered; here it is only logged.
        try {
            super.registerObserver(observer);
        } catch(IllegalStateException e) {
            Log.w(tag, e.getMessage());
        }
    }

    @Override
    public void unregisterObserver(final T observer) {
        // Unregistering an observer that was never registered is logged and ignored.
        try {
            super.unregisterObserver(observer);
        } catch(IllegalStateException e) {
            Log.w(tag, e.getMessage());
        }
    }
}
