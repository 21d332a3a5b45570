/*
 * Links DownloadManager to the bound download service. On connect it stores the service from the
 * binder and completes any request flagged before binding. A pending cancel takes precedence over
 * a pending queue load. On disconnect it clears the reference, so isBound turns false.
 */
package com.obnebex.gopro.download;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.obnebex.gopro.service.DownloadBinder;

class DownloadConnection implements ServiceConnection {
    final DownloadManager manager;

    DownloadConnection(DownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder)
    {
        // this is the service object
        manager.service = ((DownloadBinder) binder).getService();

        // complete a request made before the service was bound
        if (manager.pendingCancel) {
            // Now that the service is set, cancelAll forwards to it directly instead of setting
            // the flag again.
            manager.cancelAll();
            manager.pendingCancel = false;
        } else if (manager.pendingLoad) {
            if (manager.listener != null)
                manager.listener.onQueueLoaded(manager.service.getActiveItems());
            manager.pendingLoad = false;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        manager.service = null;
    }
}
