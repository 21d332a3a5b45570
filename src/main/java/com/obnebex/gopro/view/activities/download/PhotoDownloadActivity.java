/*
 * Downloads a single photo from the camera in high resolution and shares it once it is on the
 * device. onCreate labels the button with the file size and calls updateButtonStates, which swaps
 * in the stored database row when there is one and shows Finished only when the file is also
 * present on storage. The download callbacks ignore events for any other item. Progress is handed
 * to the base class's updateProgress, and onDownloadFinished returns to the size selection with a
 * toast when the file did not arrive locally.
 */
package com.obnebex.gopro.view.activities.download;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.common.log.Logger;
import com.obnebex.common.media.FileUtils;
import com.obnebex.gopro.analytics.Action;
import com.obnebex.gopro.analytics.Category;
import com.obnebex.gopro.analytics.EventTracker;
import com.obnebex.gopro.download.QueuedItem;
import com.obnebex.gopro.media.gateway.DefaultMediaGateway;
import com.obnebex.gopro.recording.FormatUtils;
import com.obnebex.gopro.model.media.CameraMediaItem;
import com.obnebex.gopro.model.media.PhotoMediaItem;

import java.io.File;

public class PhotoDownloadActivity extends DownloadBaseActivity<PhotoMediaItem> implements Button.OnClickListener {
    private static final Logger logger = Logger.create("PhotoDownloadActivity");

    private Button hiResButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreateWithLayout(savedInstanceState, R.layout.activity_download_photo);
        if (isFinishing()) return;

        hiResButton = (Button) findViewById(R.id.downloader_button_hi_res);
        hiResButton.setText(getString(R.string.button_download_res, FormatUtils.formatFileSize(getMediaItem().getHighResFileSize())));
        hiResButton.setOnClickListener(this);

        setActionBarTitle(getString(R.string.title_activity_downloader_photo));

        updateButtonStates();
    }

    private void updateButtonStates() {
        // queryMediaItem yields the stored row for this photo or null when it has none.
        PhotoMediaItem item = queryMediaItem(PhotoMediaItem.class, getMediaItem());

        if (item != null) {
            // Adopting the stored row makes the file lookup and sharing use its persisted name and
            // folder.
            setMediaItem(item);

            // A row without its file on storage still counts as not downloaded, so the button
            // stays enabled.
            boolean exists = fileExists(item.getFileName(), DefaultMediaGateway.getStorageFolder(item));

            if (!exists) {
                onStateChanged(DownloadState.SelectFileSize);
                hiResButton.setEnabled(true);
            } else {
                onStateChanged(DownloadState.Finished);
                hiResButton.setEnabled(false);
            }
        } else {
            onStateChanged(DownloadState.SelectFileSize);
            hiResButton.setEnabled(true);
        }
    }

    @Override
    public void onDownloadStarted(CameraMediaItem item) {
        // register download start of this item by measuring current time
        if (item.equals(getMediaItem())) {
            // One ms back, so a progress event in the same ms does not divide by zero.
            startTime = System.currentTimeMillis() - 1;
            averageSpeed = -1;
        }
    }

    @Override
    public void onDownloadProgress(CameraMediaItem item, int size, int bytesDownloaded, int total, int index) {
        if (item.equals(getMediaItem())) {
            // The file size and the byte count are each passed twice, once per pair of parameters,
            // because a single photo is the whole download.
            updateProgress(size, bytesDownloaded, total, index, size, bytesDownloaded);
        }
    }

    @Override
    public void onDownloadFinished(CameraMediaItem item) {
        if (item.equals(getMediaItem())) {
            // The download counts as successful only when the item is now local; otherwise the
            // user can pick the size again.
            if (item.isLocal()) {
                EventTracker.getInstance().trackActionLabel(Category.Downloading, Action.Photo, "success");
                onStateChanged(DownloadState.Finished);
            } else {
                EventTracker.getInstance().trackActionLabel(Category.Downloading, Action.Photo, "failure");
                Toast.makeText(this, getString(R.string.message_notification_download_failed, getMediaItem().getFileName()), Toast.LENGTH_SHORT).show();
                onStateChanged(DownloadState.SelectFileSize);
            }
        }
    }

    @Override
    protected void onShare() {
        EventTracker.getInstance().trackAction(Category.Share, Action.Photo);

        // Shares the file at the item's storage folder under its file name.
        File media = FileUtils.getStorageFile(this, DefaultMediaGateway.getStorageFolder(getMediaItem()), getMediaItem().getFileName());
        logger.info("Sharing photo: " + getMediaItem().getFileName());
        FileUtils.shareImage(R.string.title_dialog_share_photo, media, this);
    }

    @Override
    public void onBackPressed() {
        // Back only records the cancel event here; the base class's handling decides what happens
        // to the running download.
        if (state == DownloadState.Downloading) {
            EventTracker.getInstance().trackActionLabel(Category.Downloading, Action.Photo, "cancel");
        }

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.downloader_button_hi_res:
                onStateChanged(DownloadState.Downloading);
                // The photo is always queued with the flag set to true, matching the high-res size
                // shown on the button.
                downloader.startDownload(getApplicationContext(), new QueuedItem(getMediaItem(), true));
                break;
            default:
                // Any view other than the download button goes to the base class's click handling.
                super.onClick(v);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventTracker.getInstance().sendScreen("Photo Downloader");
    }
}
