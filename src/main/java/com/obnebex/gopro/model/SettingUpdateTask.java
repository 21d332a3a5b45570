/*
 * Runnable that carries one setting change, a command name and the chosen option, to the relay's
 * delegate when it runs.
 */
package com.obnebex.gopro.model;

import com.obnebex.gopro.model.settings.SettingOption;

/**
 * Posted by the relay; hands one selected option to the relay's delegate on the handler's thread.
 */
class SettingUpdateTask implements Runnable {

    final SettingsListenerRelay relay;
    final String commandName;
    final SettingOption value;

    SettingUpdateTask(final SettingsListenerRelay relay, final String commandName, final SettingOption value){
        this.relay = relay;
        this.commandName = commandName;
        this.value = value;
    }

    @Override
    public void run() {
        // The delegate is read at run time, not when the task was made, so a delegate swapped on
        // the relay after posting still receives the change.
        this.relay.delegate.onSettingChanged(this.commandName, this.value);
    }

}
