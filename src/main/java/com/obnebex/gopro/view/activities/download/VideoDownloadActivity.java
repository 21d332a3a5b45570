/*
 * Downloads a video from the camera in low or high resolution and shares the file once it is
 * present. onCreate labels both buttons with their file sizes and calls updateButtonStates, which
 * uses the database row and the file on storage to enable only the renditions still worth
 * fetching. A button click switches to Downloading and queues the item with a flag for the chosen
 * rendition; high resolution also requires the ProPack entitlement. The download callbacks react
 * only to the shown item, and failure returns to the size choice with a toast.
 */
package com.obnebex.gopro.view.activities.download;

import android.os.Bundle;
import android.view.MenuItem;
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
import com.obnebex.gopro.licensing.LicenseManager;
import com.obnebex.gopro.licensing.Product;
import com.obnebex.gopro.media.gateway.DefaultMediaGateway;
import com.obnebex.gopro.recording.FormatUtils;
import com.obnebex.gopro.model.media.CameraMediaItem;
import com.obnebex.gopro.model.media.VideoMediaItem;

import java.io.File;

public class VideoDownloadActivity extends DownloadBaseActivity<VideoMediaItem> implements Button.OnClickListener {
    private static final Logger logger = Logger.create("VideoDownloadActivity");

    private Button loResButton;
    private Button hiResButton;

    /**
     * Records which rendition the latest click requested, true for high resolution.
     */
    private boolean useHiRes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreateWithLayout(savedInstanceState, R.layout.activity_download_video);
        if (isFinishing()) return;

        loResButton = (Button) findViewById(R.id.downloader_button_lo_res);
        loResButton.setText(getString(R.string.button_download_low_res, FormatUtils.formatFileSize(getMediaItem().getLowResFileSize())));
        loResButton.setOnClickListener(this);

        hiResButton = (Button) findViewById(R.id.downloader_button_hi_res);
        hiResButton.setText(getString(R.string.button_download_hi_res, FormatUtils.formatFileSize(getMediaItem().getHighResFileSize())));
        hiResButton.setOnClickListener(this);

        setActionBarTitle(getString(R.string.title_activity_downloader_video));

        updateButtonStates();
    }


    private void updateButtonStates() {
        // queryMediaItem yields the stored row for this video or null when there is none.
        VideoMediaItem item = queryMediaItem(VideoMediaItem.class, getMediaItem());
        if (item != null) {
            // From here on the stored row, with its persisted flags, replaces the item passed to
            // the screen.
            setMediaItem(item);

            // item is known in the database, check whether its file is present
            boolean exists = fileExists(item.getFileName(), DefaultMediaGateway.getStorageFolder(item));

            // A row whose file is missing is treated like a new video: both renditions may be
            // chosen.
            if (!exists) {
                onStateChanged(DownloadState.SelectFileSize);
                loResButton.setEnabled(true);
                hiResButton.setEnabled(true);
            } else {
                // A present file that is full resolution means nothing is left to fetch; a present
                // file that is not full resolution leaves only the high-res button enabled.
                if (item.isFullResPersisted()) {
                    onStateChanged(DownloadState.Finished);
                    loResButton.setEnabled(false);
                    hiResButton.setEnabled(false);
                } else {
                    // there must be a low res file present, we only need a hi res rendition
                    onStateChanged(DownloadState.SelectFileSize);
                    loResButton.setEnabled(false);
                    hiResButton.setEnabled(true);
                }
            }
        } else {
            // no database entry yet, just allow user to select download mode
            onStateChanged(DownloadState.SelectFileSize);
            loResButton.setEnabled(true);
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
            // since one video is the whole download.
            updateProgress(size, bytesDownloaded, total, index, size, bytesDownloaded);
        }
    }

    @Override
    public void onDownloadFinished(CameraMediaItem item) {
        if (item.equals(getMediaItem())) {
            // Success means the video is now local; otherwise the user returns to choosing a
            // rendition.
            if (item.isLocal()) {
                EventTracker.getInstance().trackActionLabel(Category.Downloading, Action.Video, "success");
                onStateChanged(DownloadState.Finished);
            } else {
                EventTracker.getInstance().trackActionLabel(Category.Downloading, Action.Video, "failure");
                Toast.makeText(this, getString(R.string.message_notification_download_failed, getMediaItem().getFileName()), Toast.LENGTH_SHORT).show();
                onStateChanged(DownloadState.SelectFileSize);
            }
        }
    }

    @Override
    protected void onShare() {
        // Shares the video file at the item's storage folder under its file name.
        File media = FileUtils.getStorageFile(this, DefaultMediaGateway.getStorageFolder(getMediaItem()), getMediaItem().getFileName());
        logger.info("Sharing video: " + getMediaItem().getFileName());
        FileUtils.shareVideo(R.string.title_dialog_share_video, media, this);
    }

    @Override
    public void onBackPressed() {
        // Back only records the cancel event here; the base class's handling covers the download
        // itself.
        if (state == DownloadState.Downloading) {
            EventTracker.getInstance().trackActionLabel(Category.Downloading, Action.Video, "cancel");
        }

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.downloader_button_hi_res:
                // High resolution needs the ProPack entitlement; without it the upgrade dialog is
                // shown and nothing is queued.
                if (LicenseManager.getInstance().isEntitled(Product.ProPack)) {
                    EventTracker.getInstance().trackAction(Category.Downloading, Action.HiResVideo);
                    onStateChanged(DownloadState.Downloading);
                    useHiRes = true;
                    // The queue flag is true for high resolution, matching useHiRes.
                    downloader.startDownload(getApplicationContext(), new QueuedItem(getMediaItem(), true));
                } else {
                    LicenseManager.getInstance().showUpgradeDialog(VideoDownloadActivity.this);
                }
                break;
            case R.id.downloader_button_lo_res:
                EventTracker.getInstance().trackAction(Category.Downloading, Action.LoResVideo);
                onStateChanged(DownloadState.Downloading);
                useHiRes = false;
                // The queue flag is false for low resolution, matching useHiRes.
                downloader.startDownload(getApplicationContext(), new QueuedItem(getMediaItem(), false));
                // fall through
            default:
                // Reached by the low-res button through the fall-through and by any unmatched view
                // id; the high-res case breaks out before it.
                super.onClick(v);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consume;

        switch (item.getItemId()) {
            // The action bar's home button simply closes this screen and reports the event as
            // handled.
            case android.R.id.home:
                finish();
                consume = true;
                break;
            default:
                consume = super.onOptionsItemSelected(item);
                break;
        }

        return (consume);
    }

    @Override
    protected void onStart() {
        super.onStart();

        EventTracker.getInstance().sendScreen("Video Downloader");
    }
}
