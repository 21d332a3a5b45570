/*
 * Returns the bound service object directly, so callers in the same process call its methods
 * without going through IPC.
 */
package com.obnebex.common.data.wifi;

import android.os.Binder;

/**
 * Binder handed to clients of WifiConnectionService; it gives them the service itself.
 */
public class WifiBinder extends Binder {

    private final WifiConnectionService service;

    WifiBinder(WifiConnectionService service) {
        this.service = service;
    }

    public WifiConnectionService getService() {
        return service;
    }
}
