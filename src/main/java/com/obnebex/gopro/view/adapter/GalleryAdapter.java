/*
 * Browse adapter whose thumbnails are read from local files rather than fetched from the camera;
 * only the thumbnail address differs from CameraBrowseAdapter.
 */
package com.obnebex.gopro.view.adapter;

import android.content.Context;

import com.obnebex.common.media.FileUtils;
import com.obnebex.gopro.media.gateway.DefaultMediaGateway;
import com.obnebex.gopro.model.media.CameraMediaItem;

/**
 * Browse adapter for the downloaded media: thumbnails load from the files on the phone.
 */
public class GalleryAdapter extends CameraBrowseAdapter {

    public GalleryAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    @Override
    protected String getThumbnailUri(CameraMediaItem entry) {
        return "file://" + FileUtils.buildPath(entry.getStorageLocation(), entry.getFileName(),
                DefaultMediaGateway.getStorageFolder(entry));
    }
}
