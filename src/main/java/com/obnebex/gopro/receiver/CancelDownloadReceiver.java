/*
 * Forwards a broadcast, such as the download notification's cancel action, to DownloadService as a
 * start intent flagged extra_cancel, which makes the service cancel all downloads.
 */
package com.obnebex.gopro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obnebex.gopro.service.DownloadService;

public class CancelDownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Intent service = new Intent(context, DownloadService.class);
        service.putExtra("extra_cancel", true);
        context.startService(service);
    }
}
