/*
 * Carries one setting's option list from the relay to its delegate, which is read when the task
 * runs.
 */
package com.obnebex.gopro.model;

import com.obnebex.gopro.model.settings.SettingOption;

import java.util.List;

/**
 * Posted by the relay; hands a setting's available options to the relay's delegate on the
 * handler's thread.
 */
class ListUpdateTask implements Runnable {

    final SettingsListenerRelay relay;
    final String commandName;
    final List<SettingOption> value;

    ListUpdateTask(final SettingsListenerRelay relay, final String commandName, final List<SettingOption> value){
        this.relay = relay;
        this.commandName = commandName;
        this.value = value;
    }

    @Override
    public void run() {
        // The list is handed over as the reference it was given.
        this.relay.delegate.onSettingsListChanged(this.commandName, this.value);
    }

}
