package com.obnebex.gopro.view.activities.download;

import android.view.View;
import android.widget.AdapterView;

import com.obnebex.gopro.model.media.CameraMediaItem;

/**
 * The clicked position indexes queueAdapter directly, and that entry becomes the selection in
 * mediaQueue.
 */
class DownloadItemClickListener implements AdapterView.OnItemClickListener {
    final DownloadManagerActivity activity;

    DownloadItemClickListener(DownloadManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        activity.mediaQueue.select((CameraMediaItem) activity.queueAdapter.getItem(i));
    }
}
