/*
 * Task that hands one boolean setting change, captured at construction, to the relay's delegate
 * observer; SettingsListenerRelay posts it to its handler, so the delegate is called on that
 * handler's thread.
 */
package com.obnebex.gopro.model;

class BooleanSettingNotifier implements Runnable {

    final SettingsListenerRelay relay;
    final String commandName;
    final boolean value;

    BooleanSettingNotifier(final SettingsListenerRelay relay, final String commandName, final boolean value){
        this.relay = relay;
        this.commandName = commandName;
        this.value = value;
    }

    @Override
    public void run() {
        this.relay.delegate.onBooleanSettingChanged(this.commandName, this.value);
    }

}
