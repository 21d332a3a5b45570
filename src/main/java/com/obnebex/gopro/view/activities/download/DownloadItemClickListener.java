package com.obnebex.gopro.view.activities.download;

import android.view.View;
import android.widget.AdapterView;

/**
 * The clicked position indexes the queue adapter directly, and that entry's download is cancelled.
 */
class DownloadItemClickListener implements AdapterView.OnItemClickListener {
    final DownloadManagerActivity activity;

    DownloadItemClickListener(DownloadManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        activity.downloadManager.cancel(activity.adapter.getItem(i));
    }
}
