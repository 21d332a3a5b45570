/*
 * Observer that takes setting changes and re-posts each one as a task on a given Handler, so the
 * wrapped delegate observer is called on that handler's looper thread rather than the caller's.
 * The posted tasks reach the delegate back through this relay's fields.
 */
package com.obnebex.gopro.model;

import android.os.Handler;

import com.obnebex.gopro.model.settings.SettingOption;
import com.obnebex.gopro.model.settings.callbacks.SettingObserver;

import java.util.List;

class SettingsListenerRelay implements SettingObserver {

    final SettingObserver delegate;
    final CameraController controller;

    public SettingsListenerRelay(final CameraController controller,
                                 final SettingObserver delegate,
                                 final Handler handler){
        this.controller = controller;
        this.delegate = delegate;
        this.handler = handler;
    }

    private final Handler handler;


    @Override
    public void onSettingChanged(final String commandName, final SettingOption settingOption) {
        // Posting returns at once; the delegate sees the change later, in the order the changes
        // were posted.
        this.handler.post(new SettingUpdateTask(this, commandName, settingOption));
    }

    @Override
    public void onSettingsListChanged(final String commandName, final List<SettingOption> settings) {
        this.handler.post(new ListUpdateTask(this, commandName, settings));
    }

    @Override
    public void onBooleanSettingChanged(final String commandName, final boolean settingOption) {
        this.handler.post(new BooleanSettingNotifier(this, commandName, settingOption));
    }

    /**
     * Equality looks only at handler and delegate, never at controller, so two relays built for
     * the same pair compare equal in sets or maps.
     */
    @Override
    public boolean equals(Object o) {
        if( this == o ){
            return true;
        }

        if( o == null || this.getClass() != o.getClass() ){
            return false;
        }

        SettingsListenerRelay that = (SettingsListenerRelay) o;

        if( handler != null ? !handler.equals(that.handler) : that.handler != null ){
            return false;
        } else if( delegate != null ? !delegate.equals(that.delegate) : that.delegate != null ){
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = handler != null ? handler.hashCode() : 0;
        // Example: handler hash 5 and delegate hash 7 give 31*5+7 = 162; a null field contributes
        // 0.
        result = 31 * result + (delegate != null ? delegate.hashCode() : 0);
        return result;
    }
}
