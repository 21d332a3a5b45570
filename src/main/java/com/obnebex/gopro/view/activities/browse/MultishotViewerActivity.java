/*
 * Viewer for one multishot album that keeps two pointers in step: the album (mediaItem, with
 * shownAlbum for the list currently loaded) and the current photo inside it. showItem brings in a
 * fresh MultishotView through the view switcher whenever the item changes. setFrame redraws the
 * current view in place when a thumbnail, the seek bar or playback picks another photo. Every
 * user-driven frame change stops playback first, so the PlaybackHandler never overrides a manual
 * pick. Local albums load photos from file paths and have no options menu; remote albums load
 * thumbnails through DefaultMediaGateway.
 */
package com.obnebex.gopro.view.activities.browse;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import at.fhooe.mc.gopro.free.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnebex.common.media.FileUtils;
import com.obnebex.gopro.analytics.Action;
import com.obnebex.gopro.analytics.Category;
import com.obnebex.gopro.analytics.EventTracker;
import com.obnebex.gopro.media.gateway.DefaultMediaGateway;
import com.obnebex.gopro.media.gateway.MediaItemFactory;
import com.obnebex.gopro.model.media.CameraMediaItem;
import com.obnebex.gopro.model.media.MultishotMediaItem;
import com.obnebex.gopro.model.media.PhotoMediaItem;
import com.obnebex.gopro.view.activities.download.MultishotDownloadActivity;
import com.obnebex.gopro.view.adapter.MultishotThumbnailAdapter;
import com.obnebex.gopro.view.adapter.ThumbnailSelectListener;
import com.obnebex.gopro.view.dialog.ConfirmDialog;
import com.obnebex.gopro.view.dialog.ExifDialog;
import com.obnebex.gopro.view.layout.MeasuringLinearLayoutManager;
import com.obnebex.gopro.view.views.MultishotView;

import java.io.IOException;

/**
 * Detail view for a multishot album (burst, time lapse, continuous). One photo of the album shows
 * at a time; the thumbnail row and the seek bar pick it, and playback steps through the photos
 * every frameDelay ms. Delete, download and details exist only for remote albums.
 */
public class MultishotViewerActivity
        extends AbstractDetailViewActivity<MultishotMediaItem>
        implements ThumbnailSelectListener, SeekBar.OnSeekBarChangeListener {

    //~ Fields -----------------------------------------------------------------

    /**
     * Time each photo shows during playback, in ms; set by the speed menu for every viewer.
     */
    static int frameDelay = 1000;

    /**
     * Rebuilt by loadAlbum for each album. Its position is the current photo's index and matches
     * the seek bar progress.
     */
    MultishotThumbnailAdapter multishotAdapter;
    /**
     * The photo shown; the album itself is mediaItem.
     */
    PhotoMediaItem currentItem;
    SeekBar seekBar;
    TextView speedLabel;

    /**
     * The album whose photos the adapter lists. showItem compares it by reference to decide
     * whether to rebuild the list.
     */
    private MultishotMediaItem shownAlbum;
    private RecyclerView thumbnailList;
    /**
     * Created in onCreate; stopPlayback, onPause and the play button all rely on it being set.
     */
    private PlaybackHandler playbackHandler;
    /**
     * Null for local albums and until the menu is created; setDetailsEnabled guards against that.
     */
    private MenuItem detailsMenuItem;
    /**
     * Kept apart from the menu item, so onCreateOptionsMenu can apply the state when the menu is
     * built after a load has finished.
     */
    private boolean detailsEnabled;

    //~ Methods ----------------------------------------------------------------

    /**
     * Lists the photos of album and makes its first photo the current one.
     */
    private void loadAlbum(MultishotMediaItem album) {
        // Recorded before the list is built, so later showItem calls treat this album as loaded.
        shownAlbum = album;
        multishotAdapter = new MultishotThumbnailAdapter(this, MediaItemFactory.listPhotos(album, isLocal()));
        multishotAdapter.setListener(this);
        thumbnailList.setAdapter(multishotAdapter);
        currentItem = multishotAdapter.currentPhoto();
        // Progress is a photo index: an album of 10 photos gives a max of 9 and positions 0 to 9.
        seekBar.setMax(multishotAdapter.getItemCount() - 1);
    }

    private String getPhotoUri(PhotoMediaItem photo) {
        // Local photos are read straight from the phone's file path; remote ones use the gateway's
        // thumbnail URI.
        if (isLocal()) {
            return "file://" + photo.getFilePathOnPhone();
        }
        return DefaultMediaGateway.getThumbnailUri(photo).toString();
    }

    /**
     * Shows the current photo of the album in the next view of the switcher. An album other than
     * the one shown (after a swipe) is listed first; a photo argument is the current photo.
     */
    @Override
    protected void showItem(CameraMediaItem item) {
        // A swipe passes a different album, which needs its photo list built. The same album
        // again, or a photo argument, keeps the current list and current photo.
        if (item instanceof MultishotMediaItem && item != shownAlbum) {
            loadAlbum((MultishotMediaItem) item);
        }

        setProgressVisible(true);
        // Disabled here and re-enabled only through onPhotoUpdated, so the details action stays
        // off while a new photo is loading.
        setDetailsEnabled(false);
        toolbarController.allowSleep();

        MultishotView next = (MultishotView) getViewSwitcher().getNextView();
        // The switcher alternates between two views, so the incoming one is reset to drop the
        // previous photo's state before loading into it.
        next.reset();
        // Mode 1 is the mode the switch button sets; a view shown while in that mode starts
        // active.
        if (getMode() == 1) {
            next.setActive(true);
        }

        ImageLoader.getInstance().displayImage(getPhotoUri(currentItem), next.getThumbnail(),
                new ThumbnailLoadListener(this, next));
        // Only remote albums start a PhotoLoadTask for the current photo; local albums have no
        // details menu item anyway.
        if (!isLocal()) {
            new PhotoLoadTask(this).execute(currentItem);
        }

        getViewSwitcher().showNext();
        // Set from code, so onProgressChanged receives fromUser false and neither stops playback
        // nor calls setFrame.
        seekBar.setProgress(multishotAdapter.getPosition());
        // The subtitle names the album's file, not the photo shown.
        setActionBarSubtitle(mediaItem.getFileName());
    }

    /**
     * Makes photo number frame the current one and shows it in the current view.
     */
    void setFrame(int frame) {
        // A programmatic progress change, so it does not re-enter setFrame through
        // onProgressChanged.
        seekBar.setProgress(frame);
        // Must come before the display call, because getPhotoUri reads the photo this returns.
        currentItem = multishotAdapter.selectPhoto(frame);
        thumbnailList.scrollToPosition(frame);

        // Unlike showItem, this draws into the current view, so stepping through frames gives no
        // switcher transition.
        MultishotView view = (MultishotView) getViewSwitcher().getCurrentView();
        ImageLoader.getInstance().displayImage(getPhotoUri(currentItem), view.getThumbnail(),
                new PreviewLoadListener(this, view));
    }

    void stopPlayback() {
        playbackHandler.stop();
    }

    /**
     * Called when the EXIF data of the current photo has loaded.
     */
    void onPhotoUpdated(boolean loaded) {
        setDetailsEnabled(loaded);
    }

    private void setDetailsEnabled(boolean enabled) {
        detailsEnabled = enabled;
        // Null when the menu has not been built or the album is local; in that case only the flag
        // is kept.
        if (detailsMenuItem != null) {
            detailsMenuItem.setEnabled(detailsEnabled);
        }
    }

    @Override
    public void onThumbnailSelected(int position) {
        // Playback stops first, so the next playback step does not move away from the tapped
        // photo.
        stopPlayback();
        setFrame(position);
    }

    @Override
    public void onControlsVisibilityChanged(boolean visible) {
        // In landscape the system UI flags are left untouched.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (visible) {
                // 0 restores the bars, while LOW_PROFILE dims them when the controls are hidden.
                getWindow().getDecorView().setSystemUiVisibility(0);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }
        }
    }

    // ~ View Creator --------------------------------------------------------------

    @Override
    public View makeView() {
        MultishotView view = new MultishotView(this);
        // Clicks on the photo views come back to onClick, whose default branch passes them to the
        // superclass.
        view.setOnClickListener(this);
        return view;
    }

    // ~ Listeners ----------------------------------------------------------------

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.multishot_viewer_switch:
                setMode(1);
                break;
            case R.id.multishot_viewer_play:
                // The play button toggles according to the handler's playing flag.
                if (playbackHandler.playing) {
                    stopPlayback();
                } else {
                    playbackHandler.start();
                }
                break;
            case R.id.multishot_viewer_speed:
                // The popup is anchored to the speed label, and SpeedMenuListener handles the
                // chosen entry.
                PopupMenu popup = new PopupMenu(this, speedLabel);
                popup.inflate(R.menu.menu_multishot_speed);
                popup.setOnMenuItemClickListener(new SpeedMenuListener(this));
                popup.show();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags act; changes made by setFrame and showItem arrive with fromUser false.
        if (fromUser) {
            stopPlayback();
            setFrame(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    // ~ Activity Callbacks ----------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs first with the layout id, so the findViewById calls below can find the viewer's
        // views.
        super.initActivity(savedInstanceState, R.layout.activity_viewer_multishot);

        thumbnailList = (RecyclerView) findViewById(R.id.multishot_viewer_thumbnails);
        thumbnailList.setLayoutManager(new MeasuringLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        seekBar = (SeekBar) findViewById(R.id.multishot_viewer_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        speedLabel = (TextView) findViewById(R.id.multishot_viewer_speed);
        speedLabel.setOnClickListener(this);
        findViewById(R.id.multishot_viewer_play).setOnClickListener(this);
        // Created before loadAlbum, which fills the list and seek bar found above. A null
        // mediaItem leaves the viewer without an album.
        playbackHandler = new PlaybackHandler(this);

        if (mediaItem != null) {
            loadAlbum(mediaItem);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Without this menu, detailsMenuItem stays null for local albums.
        if (!isLocal()) {
            getMenuInflater().inflate(R.menu.menu_photo_viewer, menu);
            detailsMenuItem = menu.findItem(R.id.action_details);
            // Applies a state that was set before the menu existed.
            detailsMenuItem.setEnabled(detailsEnabled);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_delete:
                ConfirmDialog dialog = ConfirmDialog.newInstance(this);
                // Offers three choices, the whole album, only the photo shown, or cancel, each
                // with its own listener.
                dialog.setTitleRes(R.string.title_dialog_delete_album)
                        .setMessageRes(R.string.message_dialog_delete_album)
                        .setPositiveButtonRes(R.string.button_dialog_delete_album,
                                new DeleteAllClickListener(this))
                        .setNeutralButtonRes(R.string.button_dialog_delete_current,
                                new DeleteCurrentClickListener(this))
                        .setNegativeButtonRes(R.string.button_dialog_cancel,
                                new CancelDeleteClickListener(this));
                dialog.show(getFragmentManager(), "delete");
                break;
            case R.id.action_download:
                Intent intent = new Intent(this, MultishotDownloadActivity.class);
                // Both the album and the photo shown go to the download screen as extras.
                intent.putExtra("extra-media-item", mediaItem);
                intent.putExtra("extra-current-item", currentItem);
                startActivity(intent);
                break;
            case R.id.action_details:
                EventTracker.getInstance().trackAction(Category.Browsing, Action.Exif);
                // Opens the EXIF dialog for the photo shown, not for the album.
                ExifDialog.newInstance(currentItem).show(getFragmentManager(), "details");
                break;
            default:
                // Unknown items fall through to the superclass, and its answer is returned.
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopped on pause so playback does not keep stepping frames while the screen is hidden.
        stopPlayback();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventTracker.getInstance().sendScreen("Multishot Viewer");
    }

    /**
     * Shares the photo shown, as the photo viewer does.
     */
    @Override
    protected void onShareRequested() {
        // getImageFile takes the photo shown and the gateway's storage folder for it. An
        // IOException shows a toast naming the photo instead of sharing.
        try {
            FileUtils.shareImage(R.string.title_dialog_share_photo,
                    getImageFile(PhotoMediaItem.class, currentItem,
                            DefaultMediaGateway.getStorageFolder(currentItem)), this);
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.share_failed, currentItem.getFileName()), Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
