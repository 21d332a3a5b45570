/*
 * Gallery tab for media stored on the device. reloadMedia reads the photo, video and multishot
 * records, deletes records whose files are gone, and passes the rest to the adapter as one
 * MediaSet, then clears the refresh spinner. The floating action menu switches the adapter's
 * filter, and a tap opens a viewer activity chosen by media type. A DeleteActionModeListener
 * handles multi-select deletion and calls back here to hide the menu, show the spinner and reload.
 * Reloads happen on every onResume, on swipe-to-refresh and after a delete.
 */
package com.obnebex.gopro.view.camera;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.common.log.Logger;
import com.obnebex.common.media.FileUtils;
import com.obnebex.common.view.fab.FabClickListener;
import com.obnebex.common.view.fab.FloatingActionsMenu;
import com.obnebex.common.view.grid.StickyGridHeadersGridView;
import com.obnebex.common.view.tabs.TabFragment;
import com.obnebex.gopro.analytics.Action;
import com.obnebex.gopro.analytics.Category;
import com.obnebex.gopro.analytics.EventTracker;
import com.obnebex.gopro.media.gateway.DefaultMediaGateway;
import com.obnebex.gopro.media.gateway.MediaSet;
import com.obnebex.gopro.model.media.CameraMediaItem;
import com.obnebex.gopro.model.media.MultishotMediaItem;
import com.obnebex.gopro.model.media.PhotoMediaItem;
import com.obnebex.gopro.model.media.VideoMediaItem;
import com.obnebex.gopro.recording.OrmHelper;
import com.obnebex.gopro.view.activities.browse.MultishotViewerActivity;
import com.obnebex.gopro.view.activities.browse.PhotoViewerActivity;
import com.obnebex.gopro.view.activities.browse.VideoPlayerActivity;
import com.obnebex.gopro.view.adapter.BrowseFilter;
import com.obnebex.gopro.view.adapter.CameraBrowseAdapter;
import com.obnebex.gopro.view.adapter.GalleryAdapter;
import com.obnebex.gopro.view.selection.DeleteActionModeListener;
import com.obnebex.gopro.view.selection.SelectionCallbacks;

import java.util.List;

public class MyGalleryFragment extends TabFragment
        implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener,
                   FabClickListener, SelectionCallbacks {

    // ================================================================================
    // Constants
    // ================================================================================

    private static final Logger LOG = Logger.create("MyGalleryFragment");

    // ================================================================================
    // Fields
    // ================================================================================

    private SwipeRefreshLayout refresher;

    private StickyGridHeadersGridView gridView;
    private CameraBrowseAdapter adapter;

    private DeleteActionModeListener multiChoiceHandler;
    /**
     * The main button carries the icon of the active filter; while a selection is open it is
     * detached and hidden.
     */
    private FloatingActionsMenu fabMenu;


    // ================================================================================
    // Public API
    // ================================================================================

    public static MyGalleryFragment newInstance() {
        return new MyGalleryFragment();
    }

    // ================================================================================
    // Private API
    // ================================================================================

    private void reloadMedia() {
        // Only photos whose m_group_id column equals -1 are loaded on their own; String.valueOf
        // turns -1 into the query argument '-1'.
        List<PhotoMediaItem> photos = PhotoMediaItem.find(PhotoMediaItem.class, "m_group_id = ?", String.valueOf(-1));
        List<VideoMediaItem> videos = VideoMediaItem.listAll(VideoMediaItem.class);
        List<MultishotMediaItem> multishots = MultishotMediaItem.listAll(MultishotMediaItem.class);

        MediaSet mediaSet = new MediaSet();

        // take the photos and filter for the existence of files
        for (PhotoMediaItem photo : photos) {
            String folder = DefaultMediaGateway.getStorageFolder(photo);
            // A photo whose file is missing is not just skipped: its database record is deleted,
            // so each reload also prunes stale rows.
            if (FileUtils.fileExists(photo.getStorageLocation(), folder, photo.getFileName())) {
                    mediaSet.addCounted(photo);
            }
            else {
                photo.delete();
            }
        }

        // take the videos and filter for the existence of files
        for (VideoMediaItem videoMediaItem : videos) {
            String folder = DefaultMediaGateway.getStorageFolder(videoMediaItem);
            if (FileUtils.fileExists(videoMediaItem.getStorageLocation(), folder, videoMediaItem.getFileName())) {
                    mediaSet.addCounted(videoMediaItem);
            }
            else {
                // Same pruning as for photos: a missing video file removes its record.
                videoMediaItem.delete();
            }
        }

        // take the multishots and filter for the existence of files
        for (MultishotMediaItem multishot : multishots) {
            // A multishot is kept only when OrmHelper.deleteMissingPhotos returns at least one
            // photo for it; an empty list deletes the multishot record itself.
            List<PhotoMediaItem> items = OrmHelper.deleteMissingPhotos(getActivity(), multishot);
            if (items.size() != 0) {
                mediaSet.addCounted(multishot);
            }
            else {
                multishot.delete();
            }
        }

        // The whole collection is replaced in one call, and the spinner started by onResume,
        // onDeleteConfirmed or a swipe is cleared here.
        adapter.setMediaCollection(mediaSet);
        refresher.setRefreshing(false);
    }

    // ================================================================================
    // SwipeRefreshLayout.OnRefreshListener implementation
    // ================================================================================

    @Override
    public void onRefresh() {
        reloadMedia();
    }

    // ================================================================================
    // FabClickListener implementation
    // ================================================================================

    @Override
    public void onFabActionSelected(final int which) {
        // Each case logs the filter label, puts its icon on the main button and sets the adapter
        // filter; the expand button itself clears the filter to BrowseFilter.None. For example,
        // the photos action logs "photo", shows the single-photo icon and sets
        // BrowseFilter.Photos. An unknown id changes nothing.
        switch (which) {
            case R.id.fab_expand_menu_button:
                EventTracker.getInstance().trackActionLabel(Category.Browsing, Action.Filter, "all");
                fabMenu.getButton().setImageResource(R.drawable.ic_fabfilter2_white);
                adapter.setFilter(BrowseFilter.None);
                break;
            case R.id.media_fab_action_photos:
                EventTracker.getInstance().trackActionLabel(Category.Browsing, Action.Filter, "photo");
                fabMenu.getButton().setImageResource(R.drawable.ic_singlephoto2_white);
                adapter.setFilter(BrowseFilter.Photos);
                break;
            case R.id.media_fab_action_videos:
                EventTracker.getInstance().trackActionLabel(Category.Browsing, Action.Filter, "video");
                fabMenu.getButton().setImageResource(R.drawable.ic_video2_white);
                adapter.setFilter(BrowseFilter.Videos);
                break;
            case R.id.media_fab_action_multishot:
                EventTracker.getInstance().trackActionLabel(Category.Browsing, Action.Filter, "multishot");
                fabMenu.getButton().setImageResource(R.drawable.ic_multishot2_white);
                adapter.setFilter(BrowseFilter.Multishots);
                break;
        }
    }
    
    // ================================================================================
    // TabFragment implementation
    // ================================================================================

    @Override
    protected void onTabShown() {
        super.onTabShown();

        EventTracker.getInstance().sendScreen("My Gallery");
    }


    // ================================================================================
    // ==============================================
    // 
    //  SelectionCallbacks 
    //
    // ==============================================
    // ================================================================================

    @Override
    public void onSelectionStart() {
        // Undoes the grid attachment made in onCreateView and hides the button for the selection;
        // onSelectionEnd reattaches it and shows it.
        fabMenu.getButton().detachFromListView(gridView);
        fabMenu.getButton().hide(false);
    }

    @Override
    public void onItemsDeleted() {
        // Reloading rebuilds the grid from what is left on disk and clears the spinner set in
        // onDeleteConfirmed.
        reloadMedia();
    }

    @Override
    public void onDeleteConfirmed() {
        // While the spinner shows, onItemClick ignores taps, so items cannot be opened between
        // confirmation and onItemsDeleted.
        refresher.setRefreshing(true);
    }

    @Override
    public void onSelectionEnd() {
        fabMenu.getButton().attachToListView(gridView);
        fabMenu.getButton().show(false);
    }

    // ================================================================================
    // Android API
    // ================================================================================

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_local_gallery, container, false);

        refresher = (SwipeRefreshLayout) rootView.findViewById(R.id.media_refresher);
        refresher.setOnRefreshListener(this);

        gridView = (StickyGridHeadersGridView) rootView.findViewById(R.id.media_grid);

        // The GalleryAdapter is stored in the CameraBrowseAdapter field, so reloadMedia, the
        // filter buttons, the delete handler and item taps all share one instance.
        adapter = new GalleryAdapter(getActivity(), R.layout.fragment_camera_browse_item);

        gridView.setAdapter(adapter);
        // Taps reach onItemClick, while long presses go to the multi-choice listener set below.
        gridView.setOnItemClickListener(this);

        // The delete handler gets the grid and adapter it acts on, and this fragment receives its
        // selection callbacks.
        multiChoiceHandler = new DeleteActionModeListener(getActivity(), getFragmentManager(),
                                                          R.menu.menu_my_gallery_cab,
                                                          gridView, adapter);
        multiChoiceHandler.setCallback(this);
        // Multiple modal choice lets a long press start the action mode driven by
        // multiChoiceHandler.
        gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        gridView.setMultiChoiceModeListener(multiChoiceHandler);

        fabMenu = (FloatingActionsMenu) rootView.findViewById(R.id.media_fab_menu);
        fabMenu.setOnFABClickListener(this);
        // At rest the main button shows the image of the cleared filter.
        fabMenu.getButton().setImageResource(R.drawable.ic_fabfilter2_white);

        // Attached here and in onSelectionEnd, and detached in onSelectionStart.
        fabMenu.getButton().attachToListView(gridView);

        return rootView;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Taps do nothing while refresher.isRefreshing() returns true.
        if (!refresher.isRefreshing()) {

            // The position goes straight to the adapter's getItem, and the item's type picks the
            // viewer.
            final CameraMediaItem item = adapter.getItem(position);
            switch (item.getType()) {
                case Video:
                    EventTracker.getInstance().trackAction(Category.Browsing, Action.Video);
                    Intent videoIntent = new Intent(getActivity(), VideoPlayerActivity.class);
                    // Every viewer gets the same two extras: the item under extra-media-item and
                    // extra-is-local set to true.
                    videoIntent.putExtra("extra-media-item", item);
                    videoIntent.putExtra("extra-is-local", true);
                    startActivity(videoIntent);
                    break;

                case Photo:
                    EventTracker.getInstance().trackAction(Category.Browsing, Action.Photo);
                    Intent photoIntent = new Intent(getActivity(), PhotoViewerActivity.class);
                    photoIntent.putExtra("extra-media-item", item);
                    photoIntent.putExtra("extra-is-local", true);
                    startActivity(photoIntent);
                    break;
                // Burst, PhotoAndVideo, Timelapse and Continuous all open the multishot viewer;
                // any other type does nothing.
                case Burst:
                case PhotoAndVideo:
                case Timelapse:
                case Continuous:
                    EventTracker.getInstance().trackAction(Category.Browsing, Action.Multishot);
                    Intent multishotIntent = new Intent(getActivity(), MultishotViewerActivity.class);
                    multishotIntent.putExtra("extra-media-item", item);
                    multishotIntent.putExtra("extra-is-local", true);
                    startActivity(multishotIntent);
                    break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends any open selection mode so it does not stay active once the fragment pauses.
        multiChoiceHandler.finishActionMode();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The spinner is switched on before reloadMedia, which switches it off again at its end.
        refresher.setRefreshing(true);

        reloadMedia();
    }
}
