/*
 * Hands the owning DownloadService to any client that binds, so it can call the service directly.
 */
package com.obnebex.gopro.service;

import android.os.Binder;

public class DownloadBinder extends Binder {
    final DownloadService service;

    public DownloadBinder(DownloadService service) {
        this.service = service;
    }

    public DownloadService getService() {
        return service;
    }
}
