/*
 * Screen for downloading one camera media item, driven by three view states. onCreateWithLayout
 * reads the item from the intent, binds the views and builds the DownloadManager and the
 * connection receiver. onResume starts camera polling, registers the receiver and attaches this
 * screen as the download listener, and onPause undoes each of these. onStateChanged swaps the
 * visible panels, and the back key uses the same state to either leave the screen or cancel a
 * running download. updateProgress turns progress counts into a bar position and a smoothed
 * remaining-time text.
 */
package com.obnebex.gopro.view.activities.download;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import at.fhooe.mc.gopro.free.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnebex.common.log.Logger;
import com.obnebex.common.media.FileUtils;
import com.obnebex.common.view.fab.FloatingActionButton;
import com.obnebex.gopro.download.DownloadListener;
import com.obnebex.gopro.download.DownloadManager;
import com.obnebex.gopro.media.gateway.DefaultMediaGateway;
import com.obnebex.gopro.model.CameraController;
import com.obnebex.gopro.model.ConnectionWatchDog;
import com.obnebex.gopro.model.media.CameraMediaItem;
import com.obnebex.gopro.receiver.ConnectionStateReceiver;
import com.obnebex.gopro.recording.FormatUtils;
import com.obnebex.gopro.recording.OrmHelper;
import com.obnebex.gopro.view.activities.BaseAdActivity;
import com.obnebex.gopro.view.activities.DiscoverActivity;

import java.util.List;

public abstract class DownloadBaseActivity<T extends CameraMediaItem> extends BaseAdActivity implements View.OnClickListener, DownloadListener {
    private static final Logger LOG = Logger.create("AbstractDownloadActivity");

    /**
     * Created in onCreateWithLayout; it has this screen as its listener only between onResume and
     * onPause.
     */
    protected DownloadManager downloader;

    /**
     * Set only through onStateChanged, and it must be set before the first back press, because a
     * switch on a null enum throws.
     */
    protected DownloadState state;

    /**
     * Base time for elapsedMillis; speed is in progress units per millisecond, kept as a whole
     * number.
     */
    protected long startTime;
    protected long elapsedMillis;
    protected long speed;

    /**
     * Progress of the previous call; a lower value on the next call is read as a restarted
     * transfer.
     */
    protected int lastProgress;
    /**
     * -1 marks "not yet seeded"; updateProgress then replaces it with the first speed sample.
     */
    protected double averageSpeed = -1;

    private ConnectionStateReceiver receiver;

    protected ProgressBar progressBar;
    protected TextView progressStatus;

    private ImageView thumbnailView;
    private View progressContainer;
    private View controlContainer;
    private FloatingActionButton shareButton;
    private TextView shareTextView;

    private T mediaItem;

    /**
     * Matches a stored row on file id, folder id and creation time in milliseconds, all passed as
     * strings, and returns the first match.
     */
    protected <M extends CameraMediaItem> M queryMediaItem(Class<M> mediaItemClass, CameraMediaItem item) {
        return OrmHelper.findFirst(mediaItemClass,
                "m_file_id = ? and m_folder_id = ? and m_created = ?",
                String.valueOf(item.getFileId()),
                String.valueOf(item.getFolderId()),
                String.valueOf(item.getCreated().getTime()));
    }

    /**
     * Updates the progress views
     */
    protected void updateProgress(int fileSize, int progress, int totalFiles, int fileIndex, int totalSize, int totalProgress) {
        // Reset status when we detect a decrease in progress
        if (progress < lastProgress) {
            // Back-dating by 1 ms keeps elapsedMillis at least 1 right after a reset, so the speed
            // division below does not divide by zero.
            startTime = System.currentTimeMillis() - 1;
            averageSpeed = -1;
        }
        lastProgress = progress;

        // Update view
        progressBar.setMax(fileSize);
        // The bar shows the current file only, while the time estimate below uses the totals
        // across all files.
        progressBar.setProgress(progress);

        // Calculate remaining time & speed
        elapsedMillis = System.currentTimeMillis() - startTime;
        // Whole-number division, for example 5,000,000 units after 2,000 ms gives 2,500 per ms.
        speed = totalProgress / elapsedMillis; // progress per millisecond

        // Calculate averageSpeed exponential moving average smooth
        if (averageSpeed == -1) {
            // Seeding with the first sample keeps the average from ramping up from -1.
            averageSpeed = speed;
        }
        // Each call moves the average 0.5% toward the new sample, for example average 2,000 and
        // speed 3,000 gives 2,005.
        averageSpeed = averageSpeed * 0.995f + speed * 0.005f;

        // Display remaining time based on speed
        int seconds = (int) ((totalSize - totalProgress) / averageSpeed) / 1000;
        // seconds is the remaining units divided by units per ms, then divided by 1000: with
        // totalSize 10,000,000, totalProgress 5,000,000 and averageSpeed 2,500 that is 2,000 ms,
        // so 2 seconds.
        progressStatus.setText(getString(R.string.hint_downloader_remaining, FormatUtils.formatDurationText(this, seconds)));
    }

    /**
     * Subclasses call this instead of relying on onCreate. The intent must carry
     * "extra-media-item". Without it the screen is finished and this method returns at once, so
     * subclasses check isFinishing() before going on.
     */
    public void onCreateWithLayout(Bundle savedInstanceState, int layout) {
        // The superclass's creation runs before the early finish checks, so it runs even when the
        // screen closes at once.
        super.onCreate(savedInstanceState);
        setContentView(layout);

        Bundle args = getIntent().getExtras();
        if (args != null) {
            // The cast to T is not checked at run time, so an item of the wrong subclass fails
            // only where it is used as T.
            mediaItem = (T) args.getSerializable("extra-media-item");
            if (mediaItem == null) {
                finish();
                return;
            }
        } else {
            finish();
            return;
        }

        // These two containers are switched between visible and invisible by onStateChanged.
        this.controlContainer = findViewById(R.id.downloader_control_container);
        this.progressContainer = findViewById(R.id.downloader_progress_container);

        this.thumbnailView = (ImageView) findViewById(R.id.downloader_thumbnail);
        this.shareButton = (FloatingActionButton) findViewById(R.id.downloader_button_share);
        // The share button is optional in the layout, and every use of it in this class is
        // null-checked.
        if (shareButton != null) shareButton.setOnClickListener(this);
        this.shareTextView = (TextView) findViewById(R.id.downloader_text_share);

        this.progressBar = (ProgressBar) findViewById(R.id.downloader_progress);
        this.progressStatus = (TextView) findViewById(R.id.downloader_progress_status);

        Toolbar toolbar = (Toolbar) findViewById(R.id.downloader_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            // A layout without the toolbar id stops creation here with an exception.
            throw new RuntimeException("Layout does not contain R.id.detail_view_toolbar");
        }
        setActionBarSubtitle(mediaItem.getFileName());
        // Built here but registered only in onResume and unregistered in onPause.
        this.receiver = new ConnectionStateReceiver(this);
        // register and unregister in onResume and onPause also pass the application context, so
        // the same context is used for both.
        this.downloader = new DownloadManager(getApplicationContext());
    }

    protected void loadThumbnail(ImageView view) {
        // Runs on every onResume, so the thumbnail is requested again each time the screen
        // returns.
        ImageLoader.getInstance().displayImage(DefaultMediaGateway.getThumbnailUri(mediaItem).toString(), view);
    }

    /**
     * Downloading resets the bar to 0 of 0, so progress from an earlier run is not shown. Finished
     * is the only state that shows the share button.
     */
    protected void onStateChanged(DownloadState state) {
        this.state = state;
        switch (state) {
            // Size choice: only the controls are shown, with the share button hidden.
            case SelectFileSize:
                progressContainer.setVisibility(View.INVISIBLE);
                controlContainer.setVisibility(View.VISIBLE);
                shareTextView.setVisibility(View.INVISIBLE);
                if (shareButton != null) shareButton.hide(false);
                break;
            case Downloading:
                progressContainer.setVisibility(View.VISIBLE);
                controlContainer.setVisibility(View.INVISIBLE);
                shareTextView.setVisibility(View.INVISIBLE);
                if (shareButton != null) shareButton.hide(false);
                progressBar.setMax(0);
                progressBar.setProgress(0);
                break;
            // Done: progress and controls are hidden, and the share text and button are shown.
            case Finished:
                progressContainer.setVisibility(View.INVISIBLE);
                controlContainer.setVisibility(View.INVISIBLE);
                shareTextView.setVisibility(View.VISIBLE);
                if (shareButton != null) shareButton.show(true);
                break;
        }
    }

    /**
     * Queue updates from the download manager have no effect on this screen.
     */
    @Override
    public void onQueueLoaded(List<CameraMediaItem> items) {
    }

    /**
     * Existence is decided by FileUtils returning a non-null file; each outcome is logged.
     */
    protected boolean fileExists(String filename, String baseDirectory) {
        if (FileUtils.getStorageFile(this, baseDirectory, filename) != null) {
            LOG.debug("File exists: " + filename);
            return true;
        } else {
            LOG.debug("File does not exist: " + filename);
        }
        return false;
    }

    /**
     * Runs when the share button is clicked.
     */
    protected abstract void onShare();

    public void setMediaItem(T mediaItem) {
        this.mediaItem = mediaItem;
    }

    public T getMediaItem() {
        return mediaItem;
    }

    @Override
    public void onBackPressed() {
        // Leaving is allowed in the size-choice and finished states; while downloading, back
        // cancels this item and returns to size choice instead.
        switch (state) {
            case SelectFileSize:
                super.onBackPressed();
                break;
            case Downloading:
                if (downloader != null) downloader.cancel(getMediaItem());
                onStateChanged(DownloadState.SelectFileSize);
                break;
            case Finished:
                super.onBackPressed();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the share button is handled; clicks on any other view are ignored.
        switch (v.getId()) {
            case R.id.downloader_button_share:
                onShare();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_download, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Settings opens the download settings screen; the home arrow just finishes this screen.
        switch (item.getItemId()) {
            case R.id.action_settings:
                startActivity(new Intent(this, DownloadSettingsActivity.class));
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Polling stops on pause and is restarted in onResume.
        CameraController camera = CameraController.getInstance();
        if (camera != null) camera.stopPolling();

        if (receiver != null) {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which happens when onResume returned early before registering; the exception is
            // logged and pause goes on.
            try {
                unregisterReceiver(receiver);
            } catch (Exception e) {
                LOG.warn(e.getMessage());
            }
        }
        // Detaching the listener keeps download callbacks from reaching the paused screen.
        downloader.setListener(null);
        downloader.unregister(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();

        CameraController camera = CameraController.getInstance();
        // Without a camera controller the screen goes back to discovery and returns before
        // polling, the receiver or the listener are set up.
        if (camera == null) {
            LOG.warn("Activity tries to resume without valid camera model, finishing");
            NavUtils.navigateUpTo(this, new Intent(this, DiscoverActivity.class));
            finish();
            return;
        }
        CameraController.getInstance().startPolling();

        // The watchdog's filter decides which connection broadcasts reach the receiver.
        registerReceiver(receiver, ConnectionWatchDog.createIntentFilter());

        loadThumbnail(thumbnailView);

        // Reattached on every resume, pairing the detach in onPause.
        downloader.setListener(this);
        downloader.register(getApplicationContext());
    }
}
