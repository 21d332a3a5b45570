/*
 * Shows one camera photo at a time in a view switcher supplied by AbstractDetailViewActivity.
 * showItem prepares the off-screen PhotoViewer, starts a thumbnail load through ImageLoader and a
 * PhotoViewerLoadTask for the photo, then flips the switcher to that view. The details menu item
 * is turned off at the start of each item and can be turned back on through setDetailsEnabled. The
 * detailsEnabled field keeps that state so a menu built later starts in the right state. The photo
 * menu (delete, download, details) is inflated only for non-local items, and sharing passes the
 * image file to FileUtils.
 */
package com.obnebex.gopro.view.activities.browse;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import at.fhooe.mc.gopro.free.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnebex.common.media.FileUtils;
import com.obnebex.gopro.analytics.Action;
import com.obnebex.gopro.analytics.Category;
import com.obnebex.gopro.analytics.EventTracker;
import com.obnebex.gopro.media.gateway.DefaultMediaGateway;
import com.obnebex.gopro.model.media.CameraMediaItem;
import com.obnebex.gopro.model.media.PhotoMediaItem;
import com.obnebex.gopro.view.activities.download.PhotoDownloadActivity;
import com.obnebex.gopro.view.dialog.ConfirmDialog;
import com.obnebex.gopro.view.dialog.ExifDialog;
import com.obnebex.gopro.view.views.PhotoViewer;

import java.io.IOException;

public class PhotoViewerActivity
        extends AbstractDetailViewActivity<PhotoMediaItem>
        implements View.OnClickListener {

    //~ Fields -----------------------------------------------------------------

    private MenuItem detailsMenuItem;
    /**
     * Kept apart from the menu item because the item may not exist yet, or ever for local items;
     * onCreateOptionsMenu copies this value onto the item when it builds it.
     */
    private boolean detailsEnabled;

    //~ Methods ----------------------------------------------------------------

    final void setDetailsEnabled(boolean enabled) {
        // The flag is always stored, but the menu item is touched only when onCreateOptionsMenu
        // has already created it; before that, or for local items, detailsMenuItem is null.
        detailsEnabled = enabled;
        if (detailsMenuItem != null) {
            detailsMenuItem.setEnabled(detailsEnabled);
        }
    }

    @Override
    protected void showItem(CameraMediaItem item) {
        // init show
        setProgressVisible(true);
        // Details stay off while the new photo loads, until something calls
        // setDetailsEnabled(true) for this item.
        setDetailsEnabled(false);
        toolbarController.allowSleep();

        // prepare next view
        PhotoViewer next = (PhotoViewer) getViewSwitcher().getNextView();
        // The switcher reuses its views, so reset clears what the next view showed before; in mode
        // 1 it is also marked active.
        next.reset();
        if (getMode() == 1) {
            next.setActive(true);
        }

        // gather uris
        String thumb = null;
        if (isLocal()) {
            thumb =
                    "file://" + FileUtils.buildPath(item.getStorageLocation(), item.getFileName(),
                            DefaultMediaGateway.getStorageFolder(item));
        } else {
            thumb = DefaultMediaGateway.getThumbnailUri(item).toString();
        }

        // load full or thumbnail
        ImageLoader.getInstance().displayImage(thumb, next.getThumbnail(),
                new PhotoViewerThumbnailListener(this, next));
        // The thumbnail display and the load task are both started before the switch, so they run
        // alongside each other; the listener gets this activity and the target view.
        new PhotoViewerLoadTask(this).execute((PhotoMediaItem) item);

        // show next
        getViewSwitcher().showNext();
        setActionBarSubtitle(mediaItem.getFileName());
    }

    @Override
    public void onControlsVisibilityChanged(boolean visible) {
        // Only portrait changes the system bars: visible controls clear every flag (0), hidden
        // controls dim the bars with LOW_PROFILE. In landscape nothing happens here.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            if (visible) {
                getWindow().getDecorView().setSystemUiVisibility(0);

            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }
        }
    }

    // ~ View Creator
    // --------------------------------------------------------------

    @Override
    public View makeView() {
        PhotoViewer pv = new PhotoViewer(this);
        pv.setOnClickListener(this);
        return pv;
    }

    // ~ OnClickListener ----------------------------------------------------------------

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Tapping the thumbnail switches to mode 1; every other id is left to the base class.
            case R.id.photo_viewer_thumbnail:
                setMode(1);
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    // ~ Activity Callbacks ----------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.initActivity(savedInstanceState, R.layout.activity_viewer_photo);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!isLocal()) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_photo_viewer, menu);
            detailsMenuItem = menu.findItem(R.id.action_details);
            // Applies the remembered flag, since showItem may already have changed it before the
            // menu existed.
            detailsMenuItem.setEnabled(detailsEnabled);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the three ids below set handled to true themselves; any other id takes the base
        // class result.
        boolean handled = false;
        switch (item.getItemId()) {

            case R.id.action_delete:
                // Deleting needs a confirmation first; the positive and negative listeners both
                // get this activity.
                ConfirmDialog dialog = ConfirmDialog.newInstance(this);
                dialog.setTitleRes(R.string.title_dialog_delete_photo)
                        .setMessageRes(R.string.message_dialog_delete_photo)
                        .setPositiveButtonRes(R.string.button_dialog_delete,
                                new PhotoDeleteListener(this))
                        .setNegativeButtonRes(R.string.button_dialog_cancel,
                                new PhotoCancelListener(this));
                dialog.show(getFragmentManager(), "delete");
                handled = true;
                break;

            case R.id.action_download:
                Intent intent = new Intent(this, PhotoDownloadActivity.class);
                // The current item travels to the download screen under the "extra-media-item"
                // key.
                intent.putExtra("extra-media-item", mediaItem);
                startActivity(intent);
                handled = true;
                break;

            case R.id.action_details:
                EventTracker.getInstance().trackAction(Category.Browsing, Action.Exif);

                ExifDialog.newInstance(mediaItem).show(getFragmentManager(), "details");
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventTracker.getInstance().sendScreen("Photo Viewer");
    }

    @Override
    protected void onShareRequested() {
        try {
            // The file comes from getImageFile for the current item and its storage folder; a
            // failing read or share raises IOException and shows a short toast naming the file
            // instead.
            FileUtils.shareImage(R.string.title_dialog_share_photo,
                    getImageFile(PhotoMediaItem.class, mediaItem,
                            DefaultMediaGateway.getStorageFolder(mediaItem)), this);
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.share_failed, mediaItem.getFileName()), Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
