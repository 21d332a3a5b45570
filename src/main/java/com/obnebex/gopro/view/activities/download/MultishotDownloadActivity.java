/*
 * Lets the user download either one photo of a multishot group or the whole album from the camera,
 * then share what was downloaded. onCreate reads the chosen photo from the intent extras, labels
 * both buttons with file sizes and calls updateButtonStates, which checks the database and storage
 * to decide which buttons stay enabled and which download state to show. A button click sets
 * albumMode and queues a download on the shared downloader. The progress callbacks react only to
 * events for the item that albumMode selects, and they keep a smoothed speed and a remaining-time
 * estimate. albumMode also decides whether onShare sends the album or the single photo.
 */
package com.obnebex.gopro.view.activities.download;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import at.fhooe.mc.gopro.free.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnebex.common.log.Logger;
import com.obnebex.common.media.FileUtils;
import com.obnebex.gopro.analytics.Action;
import com.obnebex.gopro.analytics.Category;
import com.obnebex.gopro.analytics.EventTracker;
import com.obnebex.gopro.download.QueuedItem;
import com.obnebex.gopro.licensing.LicenseManager;
import com.obnebex.gopro.licensing.Product;
import com.obnebex.gopro.media.gateway.DefaultMediaGateway;
import com.obnebex.gopro.media.gateway.MediaItemFactory;
import com.obnebex.gopro.recording.FormatUtils;
import com.obnebex.gopro.recording.OrmHelper;
import com.obnebex.gopro.model.media.CameraMediaItem;
import com.obnebex.gopro.model.media.MultishotMediaItem;
import com.obnebex.gopro.model.media.PhotoMediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MultishotDownloadActivity extends DownloadBaseActivity<MultishotMediaItem> implements Button.OnClickListener {
    private static final Logger logger = Logger.create("MultishotDownloadActivity");

    /**
     * The photo passed in the extra; updateButtonStates replaces it with its database row when one
     * exists, so later file checks use the stored fields.
     */
    private PhotoMediaItem currentItem;

    private Button currentButton;
    private Button albumButton;

    /**
     * Bytes of album files already completed in the running download; reset in onDownloadStarted
     * and grown in onDownloadProgress whenever a new file begins.
     */
    private int accumulatedBytes;

    private TextView remainingTimeView;
    private SwitchCompat shareSwitch;

    /**
     * True when the album, not the single photo, is the tracked download; it picks which item the
     * callbacks match and whether the share switch is shown.
     */
    private boolean albumMode;

    /**
     * Filled by updateButtonStates and read by onShare to build the list of album files to send.
     */
    private List<PhotoMediaItem> photoItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreateWithLayout(savedInstanceState, R.layout.activity_download_multishot);
        // The base setup may already have finished the activity, in which case none of the views
        // below are set up.
        if (isFinishing()) return;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The extra must hold a PhotoMediaItem; without it the screen has nothing to offer and
            // closes.
            currentItem = (PhotoMediaItem) extras.getSerializable("extra-current-item");

            if (currentItem == null) {
                finish();
                return;
            }
        } else {
            finish();
        }

        currentButton = (Button) findViewById(R.id.downloader_button_current);
        currentButton.setText(getString(R.string.button_download_current, FormatUtils.formatFileSize(currentItem.getHighResFileSize())));
        currentButton.setOnClickListener(this);

        albumButton = (Button) findViewById(R.id.downloader_button_album);
        // The album button shows the high-res size of the whole multishot item, not of one photo.
        albumButton.setText(getString(R.string.button_download_album, FormatUtils.formatFileSize(getMediaItem().getHighResFileSize())));
        albumButton.setOnClickListener(this);

        remainingTimeView = (TextView) findViewById(R.id.downloader_progress_time);

        // The switch must be looked up before updateButtonStates runs, because that calls
        // onStateChanged, which sets the switch's visibility.
        shareSwitch = (SwitchCompat) findViewById(R.id.downloader_switch);

        setActionBarTitle(getString(R.string.title_activity_downloader_album));

        updateButtonStates();
    }

    @Override
    protected void loadThumbnail(final ImageView thumbnailView) {
        // The thumbnail is the current photo's, not the group's.
        ImageLoader.getInstance().displayImage(DefaultMediaGateway.getThumbnailUri(currentItem).toString(), thumbnailView);
    }

    private void updateButtonStates() {
        // first examine current selection button
        PhotoMediaItem queriedPhotoItem = queryMediaItem(PhotoMediaItem.class, currentItem);

        if (queriedPhotoItem != null) {
            currentItem = queriedPhotoItem;
            // A database row alone is not enough: the button stays enabled until the file is also
            // found in the item's storage folder.
            boolean exists = fileExists(currentItem.getFileName(), DefaultMediaGateway.getStorageFolder(currentItem));
            if (!exists) {
                currentButton.setEnabled(true);
            } else {
                currentButton.setEnabled(false);
            }
        } else {
            // no database entry yet, so the current photo can be downloaded
            currentButton.setEnabled(true);
        }

        // get the photo items associated with the object
        photoItems = MediaItemFactory.getPhotos(getMediaItem());

        // enable the album button if any photo of the album still needs to be downloaded
        boolean needsDownload = false;
        // Stops at the first photo with no row or no file on storage, since one such photo is
        // enough to enable the album button.
        for (PhotoMediaItem item : photoItems) {
            queriedPhotoItem = queryMediaItem(PhotoMediaItem.class, item);

            if (queriedPhotoItem == null) {
                needsDownload = true;
                break;
            } else {
                boolean exists = fileExists(item.getFileName(), DefaultMediaGateway.getStorageFolder(item));
                if (!exists) {
                    needsDownload = true;
                    break;
                }
            }
        }

        if (needsDownload) {
            albumButton.setEnabled(true);
        } else {
            albumButton.setEnabled(false);
        }

        // if both of them are disabled we do not need to download anything anymore
        if (!albumButton.isEnabled() && !currentButton.isEnabled()) {
            albumMode = true;
            onStateChanged(DownloadState.Finished);
        } else {
            onStateChanged(DownloadState.SelectFileSize);
        }
    }

    @Override
    public void onDownloadStarted(CameraMediaItem item) {
        // register download start of this item by measuring current time
        if (albumMode ? item.equals(getMediaItem()) : item.equals(currentItem)) {
            accumulatedBytes = 0;
            // One ms back, so a progress event in the same ms does not divide by zero.
            startTime = System.currentTimeMillis() - 1;
            averageSpeed = -1;
        }
    }

    /**
     * Last bytesDownloaded seen, used to spot the drop that marks the start of the next album
     * file.
     */
    private int lastProgress;

    @Override
    public void onDownloadProgress(CameraMediaItem item, int size, int bytesDownloaded, int total, int index) {
        if (albumMode ? item.equals(getMediaItem()) : item.equals(currentItem)) {

            // a smaller value means the next file of the album has started
            if (bytesDownloaded < lastProgress) {
                accumulatedBytes += lastProgress;
            }

            progressBar.setMax(size);
            progressBar.setProgress(bytesDownloaded);

            elapsedMillis = System.currentTimeMillis() - startTime;
            lastProgress = bytesDownloaded;
            // Bytes per millisecond over the whole download so far, counting finished album files
            // as well as the current one.
            speed = (accumulatedBytes + bytesDownloaded) / elapsedMillis;

            // The first sample seeds the average, so the blend below leaves it unchanged on that
            // call: 0.005·s + 0.995·s = s.
            if (averageSpeed == -1) {
                averageSpeed = speed;
            }

            final float COEF = 0.995f;
            // Exponential smoothing: each sample moves the average by only 0.5 percent, which
            // damps jumps between progress events.
            averageSpeed = 0.005f * speed + COEF * averageSpeed;

            int remainingMilliSeconds;
            // For a single file the remaining bytes are those of that file; for several, the
            // album's high-res size minus all bytes received so far, divided by bytes per
            // millisecond.
            if (total == 1) {
                remainingMilliSeconds = (int) ((size - bytesDownloaded) / averageSpeed);
            } else {
                remainingMilliSeconds = (int) ((getMediaItem().getHighResFileSize() - (accumulatedBytes + bytesDownloaded)) / averageSpeed);
            }

            progressStatus.setText(getString(R.string.hint_downloader_status, index, total));
            // The estimate is in milliseconds, so it is divided by 1000 to pass whole seconds to
            // the formatter.
            remainingTimeView.setText(getString(R.string.hint_downloader_remaining, FormatUtils.formatDurationText(this, remainingMilliSeconds / 1000)));
        }
    }

    @Override
    public void onDownloadFinished(CameraMediaItem item) {
        if (albumMode ? item.equals(getMediaItem()) : item.equals(currentItem)) {
            // A single-photo download counts as success when the photo is now local.
            if (!albumMode) {
                if (item.isLocal()) {
                    EventTracker.getInstance().trackActionLabel(Category.Downloading, Action.Multishot, "success");

                    // store multishot in database if we did not do so already
                    if (!OrmHelper.exists(MultishotMediaItem.class, "m_group_id = ? AND m_created = ?",
                            String.valueOf(getMediaItem().getGroupId()),
                            String.valueOf(getMediaItem().getCreated().getTime()))) {
                        // The storage location comes from the user's setting, falling back to the
                        // external storage root when none is set.
                        getMediaItem().setStorageLocation(PreferenceManager.getDefaultSharedPreferences(this).
                                getString(getString(R.string.setting_key_storage_location),
                                        Environment.getExternalStorageDirectory().getAbsolutePath()));
                        getMediaItem().save();
                    }

                    onStateChanged(DownloadState.Finished);
                } else {
                    EventTracker.getInstance().trackActionLabel(Category.Downloading, Action.Multishot, "failure");
                    Toast.makeText(this, getString(R.string.message_notification_download_failed, currentItem.getFileName()), Toast.LENGTH_SHORT).show();
                    onStateChanged(DownloadState.SelectFileSize);
                }
            } else {
                // An album download succeeds only if the item is local and the multishot reports
                // every photo downloaded; otherwise the user is returned to the choice of sizes.
                if (item.isLocal() && ((MultishotMediaItem) item).isDownloadComplete()) {
                    onStateChanged(DownloadState.Finished);
                } else {
                    Toast.makeText(this, R.string.message_notification_download_failed_album, Toast.LENGTH_SHORT).show();
                    onStateChanged(DownloadState.SelectFileSize);
                }
            }
        }
    }

    @Override
    protected void onStateChanged(DownloadState state) {
        super.onStateChanged(state);

        // The share switch appears only once an album download or a fully downloaded album is
        // finished; in every other state it is hidden.
        if (state == DownloadState.Finished && albumMode) {
            shareSwitch.setVisibility(View.VISIBLE);
        } else {
            shareSwitch.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onShare() {
        // Checked switch shares every album photo at once; unchecked shares only the current
        // photo.
        if (shareSwitch.isChecked()) {
            EventTracker.getInstance().trackActionLabel(Category.Share, Action.Multishot, "album");

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");

            ArrayList<Uri> uris = new ArrayList<Uri>();

            for (PhotoMediaItem item : photoItems) {
                File media = FileUtils.getStorageFile(this, DefaultMediaGateway.getStorageFolder(item), item.getFileName());
                // Photos for which getStorageFile returns null are left out of the shared list.
                if (media != null) {
                    uris.add(Uri.fromFile(media));
                }
            }

            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            startActivity(Intent.createChooser(intent, getString(R.string.title_dialog_share_album)));
        } else {
            EventTracker.getInstance().trackActionLabel(Category.Share, Action.Multishot, "current");

            File media = FileUtils.getStorageFile(this, DefaultMediaGateway.getStorageFolder(currentItem), currentItem.getFileName());
            if (media != null) {
                logger.info("Sharing image: " + currentItem.getFileName());
                FileUtils.shareImage(R.string.title_dialog_share_photo, media, this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // During a download, back cancels the item of the current mode and keeps the screen open;
        // in any other state, or without a downloader, back behaves normally.
        if (state == DownloadState.Downloading) {
            EventTracker.getInstance().trackActionLabel(Category.Downloading, Action.Multishot, "cancel");

            if (downloader != null) {
                if (albumMode) {
                    downloader.cancel(getMediaItem());
                } else if (currentItem != null) {
                    downloader.cancel(currentItem);
                }
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.downloader_button_current:
                albumMode = false;
                onStateChanged(DownloadState.Downloading);
                // The single-photo branch returns here, so super.onClick is not reached for this
                // button.
                downloader.startDownload(getApplicationContext(), new QueuedItem(currentItem, true));
                return;
            case R.id.downloader_button_album:
                // The album download needs the ProPack entitlement; without it the upgrade dialog
                // is shown and nothing is queued.
                if (LicenseManager.getInstance().isEntitled(Product.ProPack)) {
                    albumMode = true;
                    onStateChanged(DownloadState.Downloading);
                    downloader.startDownload(getApplicationContext(), new QueuedItem(getMediaItem(), true));
                } else {
                    LicenseManager.getInstance().showUpgradeDialog(this);
                }
                break;
        }

        // Reached by the album button after its case and by any other view id.
        super.onClick(v);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventTracker.getInstance().sendScreen("Album Downloader");
    }
}
