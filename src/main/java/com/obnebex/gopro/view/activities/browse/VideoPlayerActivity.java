/*
 * Plays one camera video at a time in a view switcher, acting as its own MediaPlayer listener,
 * media controller and seek bar listener. A MediaPlayer is created in onStart and released in
 * onStop. showItem resets it, points it at a local file path or the gateway's low-resolution URI,
 * and prepares it asynchronously. onPrepared then marks it prepared, leaves it paused at position
 * 0, sizes the surface and fades the overlay out; showItem fades the overlay back in for the next
 * item. start posts a progress runnable on a shared static handler and keeps the screen awake,
 * while pause, completion and showItem allow sleep again.
 */
package com.obnebex.gopro.view.activities.browse;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.SeekBar;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.common.log.Logger;
import com.obnebex.common.media.FileUtils;
import com.obnebex.gopro.analytics.EventTracker;
import com.obnebex.gopro.media.gateway.DefaultMediaGateway;
import com.obnebex.gopro.model.media.CameraMediaItem;
import com.obnebex.gopro.model.media.VideoMediaItem;
import com.obnebex.gopro.recording.OrmHelper;
import com.obnebex.gopro.task.VideoSharingTask;
import com.obnebex.gopro.view.activities.download.VideoDownloadActivity;
import com.obnebex.gopro.view.dialog.ConfirmDialog;
import com.obnebex.gopro.view.player.AspectRatioSurfaceView;
import com.obnebex.gopro.view.views.VideoPlayerView;

import java.io.File;

public class VideoPlayerActivity
        extends AbstractDetailViewActivity<VideoMediaItem>
        implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
        View.OnClickListener, MediaController.MediaPlayerControl,
        SeekBar.OnSeekBarChangeListener {

    //~ Static Fields/Initializers ---------------------------------------------

    static final Logger logger = Logger.create("VideoPlayerActivity");

    /**
     * Static, so every instance shares one handler; updateRunnable is posted by start and removed
     * by showItem and onPause.
     */
    static final Handler handler = new Handler();

    //~ Fields -----------------------------------------------------------------

    private AspectRatioSurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private View.OnLayoutChangeListener layoutChangeListener;
    private View overlayView;

    private VideoSharingTask shareTask;
    private FrameLayout surfaceFrame;

    /**
     * False from showItem's prepareAsync until onPrepared; onConfigurationChanged asks the player
     * for its video size only while this is true.
     */
    boolean prepared;

    /**
     * Created in onStart and released in onStop.
     */
    MediaPlayer mediaPlayer;

    /**
     * Created once per activity and added to the surface holder in onCreate.
     */
    private final SurfaceHolder.Callback surfaceCallback = new VideoSurfaceCallback(this);

    /**
     * Posted with a 100 ms delay by start; showItem and onPause remove it so it does not run for
     * an old item or in the background.
     */
    private Runnable updateRunnable = new VideoProgressUpdater(this);

    //~ Methods ----------------------------------------------------------------

    @Override
    protected void setMode(int mode) {
        // The base class handles the mode first; switching to mode 0 then pauses and rewinds to
        // the start, while other modes change nothing here.
        super.setMode(mode);
        switch (mode) {
            case 0:
                pause();
                seekTo(0);
                break;

            default:
                break;
        }
    }

    @Override
    protected void showItem(CameraMediaItem item) {
        try {
            // init show
            setProgressVisible(true);
            // The overlay fades in over 500 ms only when it is fully transparent, which is how
            // onPrepared leaves it; an overlay that is already showing is left alone.
            if (overlayView.getAlpha() == 0) {
                ObjectAnimator objectAnimator =
                        ObjectAnimator.ofFloat(overlayView, View.ALPHA, new float[] { 0, 1 });

                objectAnimator.setDuration(500);
                objectAnimator.start();
            }

            // Stops progress updates for the previous item before the player is reset for the new
            // one.
            handler.removeCallbacks(updateRunnable);
            toolbarController.allowSleep();
            VideoPlayerView next = (VideoPlayerView) getViewSwitcher().getNextView();
            next.reset();
            if (getMode() == 1) {
                next.setActive(true);
            }

            // init media player
            mediaPlayer.reset();
            // The reset just above returns the player to its idle state so a new data source can
            // be set; local items play from the built file path, remote ones from the gateway's
            // low-resolution URI.
            if (isLocal()) {
                mediaPlayer.setDataSource(FileUtils.buildPath(item.getStorageLocation(),
                        item.getFileName(), DefaultMediaGateway.getStorageFolder(item)));
            } else {
                mediaPlayer.setDataSource(DefaultMediaGateway.getLowResUri(mediaItem, false).toString());
            }
            // Cleared before prepareAsync so nothing reads the video size until onPrepared sets it
            // again.
            prepared = false;
            mediaPlayer.prepareAsync();
            getViewSwitcher().showNext();
        } catch (Exception e) {
            // Any failure while setting up the player, such as setDataSource throwing, closes the
            // activity; the subtitle below is still set.
            finish();
        }
        setActionBarSubtitle(mediaItem.getFileName());
    }

    @Override
    public void onControlsVisibilityChanged(boolean visible) {
        // Control visibility follows the toolbar only in mode 1; in any other mode the call is
        // ignored.
        if (getMode() == 1) {
            setControlsVisible(visible);
        }
    }

    // ~ MediaPlayerControl Callbacks ----------------------------------------------------------------

    @Override
    public boolean canPause() {
        return true;
    }

    /**
     * Seeking either way is reported as unsupported to MediaController, though the seek bar still
     * seeks through seekTo.
     */
    @Override
    public boolean canSeekBackward() {
        return false;
    }

    @Override
    public boolean canSeekForward() {
        return false;
    }

    /**
     * Shows or hides the controls of the view currently on screen and, in portrait only, dims the
     * system bars through the surface view when the controls are hidden.
     */
    public void setControlsVisible(boolean visible) {
        ((VideoPlayerView) getViewSwitcher().getCurrentView()).setControlsVisible(visible);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            if (visible) {
                surfaceView.setSystemUiVisibility(0);
            } else {
                surfaceView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }
        }
    }

    // ~ MediaPlayerControl Callbacks ----------------------------------------------------------------

    @Override
    public int getAudioSessionId() {
        return mediaPlayer.getAudioSessionId();
    }

    @Override
    public int getBufferPercentage() {
        // Always 0, as onBufferingUpdate keeps no buffering state.
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        // This and the other player queries need mediaPlayer, which exists only from onStart to
        // onStop.
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    // ~ View Creator --------------------------------------------------------------

    @Override
    public View makeView() {
        VideoPlayerView vpv = new VideoPlayerView(this);
        // Every view the switcher creates reports seek bar changes and clicks to this activity.
        vpv.setOnSeekBarChangeListener(this);
        vpv.setOnClickListener(this);
        return vpv;
    }

    // ~ Event Listeners ----------------------------------------------------------------

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The switch button enters mode 1 and starts playback at once; the toggle button plays
            // or pauses depending on isPlaying.
            case R.id.video_player_switch:
                setMode(1);
                start();
                break;

            case R.id.video_player_toggle:
                if (isPlaying()) {
                    pause();
                } else {
                    start();
                }
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * On completion the toggle returns to level 0 and the screen may sleep, like pause but without
     * calling mediaPlayer.pause.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        ((VideoPlayerView) getViewSwitcher().getCurrentView()).setPlaybackToggleLevel(0);
        toolbarController.allowSleep();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // After rotation the surface is sized again from the player's video size, but only
            // once prepared; any exception is logged as an uninitialized player instead of thrown.
            if (prepared) {
                onVideoSizeChanged(mediaPlayer, mediaPlayer.getVideoWidth(),
                        mediaPlayer.getVideoHeight());
            }
        } catch (Exception e) {
            logger.logException(new NullPointerException("Media player is not initialized"));
        }
    }

    // ~ Activity Callbacks --------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initActivity(savedInstanceState, R.layout.activity_viewer_video);

        // The surface holder gets surfaceCallback here, once per created activity.
        surfaceView = (AspectRatioSurfaceView) findViewById(R.id.video_player_surface);
        surfaceView.setModes(0, 0);
        surfaceView.setOwner(this);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(surfaceCallback);
        overlayView = findViewById(R.id.video_player_overlay);
        surfaceFrame = (FrameLayout) findViewById(R.id.video_player_surface_frame);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!isLocal()) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_video_player, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts at true, so delete and download count as handled; only the default case replaces
        // it with the base class result.
        boolean handled = true;
        switch (item.getItemId()) {

            case R.id.action_delete:
                ConfirmDialog dialog = ConfirmDialog.newInstance(this);
                dialog.setTitleRes(R.string.title_dialog_delete_video)
                        .setMessageRes(R.string.message_dialog_delete_video)
                        .setPositiveButtonRes(R.string.button_dialog_delete,
                                new VideoDeleteListener(this))
                        .setNegativeButtonRes(R.string.button_dialog_cancel,
                                new VideoCancelListener(this));
                dialog.show(getFragmentManager(), "delete");
                break;

            case R.id.action_download:
                Intent intent = new Intent(this, VideoDownloadActivity.class);
                intent.putExtra("extra-media-item", mediaItem);
                startActivity(intent);
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops progress updates while paused; nothing in this class posts them again until start
        // is called.
        handler.removeCallbacks(updateRunnable);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Set first, so a configuration change from now on may read the video size.
        prepared = true;
        // A brief start, a 10 ms sleep on the callback thread and a pause leave the player paused;
        // seekTo(0) then puts it back at the beginning.
        mp.start();
        try {
            Thread.sleep(10);
        } catch (InterruptedException ignore) {}
        mp.pause();
        seekTo(0);

        // Sizes the surface to the video's width and height as soon as they are known.
        onVideoSizeChanged(mediaPlayer, mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());

        // Fades the overlay out over 500 ms, the reverse of the fade in showItem.
        ObjectAnimator objectAnimator =
                ObjectAnimator.ofFloat(overlayView, View.ALPHA, new float[] { 1, 0 });

        objectAnimator.setDuration(500);
        objectAnimator.start();
        ((VideoPlayerView) getViewSwitcher().getCurrentView()).setVideoReady(getDuration());
        // The current view gets the duration through setVideoReady just before the progress
        // indicator is hidden.
        setProgressVisible(false);
    }

    // ~ OnSeekBarChangedListener --------------------------------------------

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek the player, so progress set by the program does not loop back into
        // seekTo.
        if (fromUser) {
            seekTo(progress);
        }
    }

    @Override
    protected void onStart() {
        EventTracker.getInstance().sendScreen("Video Player");

        // setup player
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setScreenOnWhilePlaying(true);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        // The layout change listener is created once and reused; it is added on every onStart and
        // removed in onStop, so it is registered at most once at a time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (layoutChangeListener == null) {
                layoutChangeListener = new VideoSizeChangeListener(this);
            }
            surfaceFrame.addOnLayoutChangeListener(layoutChangeListener);
        }
        super.onStart();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    protected void onStop() {
        super.onStop();
        // The player is released here, so a pause without a stop keeps it. onStart creates a
        // fresh one.
        mediaPlayer.release();
        // Removes the listener added in onStart, keeping add and remove paired across start and
        // stop cycles.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (layoutChangeListener != null) {
                surfaceFrame.removeOnLayoutChangeListener(layoutChangeListener);
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // The surface view resizes itself from the reported width and height, with this activity
        // passed in.
        surfaceView.configureSurface(this, width, height);
    }

    @Override
    public void pause() {
        // Lets the screen sleep again and sets the toggle to level 0 before pausing the player.
        toolbarController.allowSleep();
        ((VideoPlayerView) getViewSwitcher().getCurrentView()).setPlaybackToggleLevel(0);
        mediaPlayer.pause();
    }

    @Override
    protected void onShareRequested() {
        // Looks for a stored record with the same file id, folder id and creation time in
        // milliseconds, each passed as a string argument.
        CameraMediaItem video =
                OrmHelper.findFirst(VideoMediaItem.class,
                        "m_file_id = ? and m_folder_id = ? and m_created = ?",
                        String.valueOf(mediaItem.getFileId()),
                        String.valueOf(mediaItem.getFolderId()),
                        String.valueOf(mediaItem.getCreated().getTime()));
        if (video != null) {
            logger.debug("Media item already exists, trying to fetch video from file system: "
                    + mediaItem.getFileName());
            // getExistingFile can give null when the stored file is gone; then the code falls
            // through to the download below.
            File file = FileUtils.getExistingFile(video.getStorageLocation(),
                    DefaultMediaGateway.getStorageFolder(video), video.getFileName());

            if (file != null) {
                logger.debug("Video exists: " + mediaItem.getFileName());
                // video exists, share video
                FileUtils.shareVideo(R.string.title_dialog_share_video, file, this);
                return;
            }
        }

        // video is not on the file system, download it
        if (shareTask != null) {
            // A running share download is cancelled before a new one starts, so at most one runs
            // from this activity.
            shareTask.cancel(true);
        }
        shareTask = new VideoDownloadTask(this, mediaItem, this);
        shareTask.execute(false);
    }

    @Override
    public void seekTo(int msec) {
        // Used by both the seek bar and setMode(0).
        mediaPlayer.seekTo(msec);
    }

    @Override
    public void start() {
        ((VideoPlayerView) getViewSwitcher().getCurrentView()).setPlaybackToggleLevel(1);

        // The first progress update runs after 100 ms; the screen stays awake until pause,
        // completion or the next showItem allows sleep.
        handler.postDelayed(updateRunnable, 100);
        toolbarController.keepAwake();
        mediaPlayer.start();
    }
}
