/*
 * Shows the camera's media in a sticky-header grid where the user can open, filter, select and
 * download items. Each load runs a new BrowserRefreshTask, which writes into the package-visible
 * adapter and refresher, so both must be set by onCreateView before any load starts. Loads start
 * from onResume, a swipe, finished deletes and configuration changes. A FAB menu switches the
 * adapter's filter unless the DownloadManager is busy. A DownloadActionModeListener runs the
 * multi-choice action bar and calls back so the FAB is hidden and restored. Tapping a video with
 * no LRV file opens a dialog whose listeners reach back into preferences and adapter.
 */
package com.obnebex.gopro.view.camera;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.common.log.Logger;
import com.obnebex.common.view.fab.FabClickListener;
import com.obnebex.common.view.fab.FloatingActionsMenu;
import com.obnebex.common.view.grid.StickyGridHeadersGridView;
import com.obnebex.common.view.tabs.TabFragment;
import com.obnebex.gopro.analytics.Action;
import com.obnebex.gopro.analytics.Category;
import com.obnebex.gopro.analytics.EventTracker;
import com.obnebex.gopro.download.DownloadManager;
import com.obnebex.gopro.model.media.CameraMediaItem;
import com.obnebex.gopro.model.media.VideoMediaItem;
import com.obnebex.gopro.view.activities.browse.MultishotViewerActivity;
import com.obnebex.gopro.view.activities.browse.PhotoViewerActivity;
import com.obnebex.gopro.view.activities.browse.VideoPlayerActivity;
import com.obnebex.gopro.view.adapter.BrowseFilter;
import com.obnebex.gopro.view.adapter.CameraBrowseAdapter;
import com.obnebex.gopro.view.dialog.ConfirmDialog;
import com.obnebex.gopro.view.selection.DownloadActionModeListener;
import com.obnebex.gopro.view.selection.SelectionCallbacks;

public class CameraBrowserFragment extends TabFragment implements
		SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener,
		FabClickListener, SelectionCallbacks {

	private static final Logger log = Logger.create("CameraBrowserFragment") ;

	public static CameraBrowserFragment newInstance() {
		return new CameraBrowserFragment();
	}

	/**
	 * These are package-visible so BrowserRefreshTask and the LRV dialog listeners can reach them;
	 * all three stay null until onCreateView.
	 */
	CameraBrowseAdapter adapter;
	SwipeRefreshLayout refresher;
	SharedPreferences preferences;

	private FloatingActionsMenu fabMenu;
	private StickyGridHeadersGridView grid;
	private DownloadActionModeListener<CameraMediaItem> selectionCallback;
	private DownloadManager downloadManager;

	/**
	 * Each call starts a new fetch task and does not wait for or cancel earlier ones, so each one
	 * writes its result into the adapter when it finishes.
	 */
	private void loadMedia() {
		new BrowserRefreshTask(this).execute();
	}

	/**
	 * The positive button stores the hide-LRV setting and refreshes the adapter; the negative one
	 * only tracks the choice and cancels.
	 */
	private void showLrvDialog() {
		ConfirmDialog dialog = ConfirmDialog.newInstance(getActivity());
		dialog.setTitleRes(R.string.title_dialog_lrv)
				.setMessageRes(R.string.message_dialog_lrv)
				.setPositiveButtonRes(R.string.button_dialog_hide,
						new HideLrvListener(this))
				.setNegativeButtonRes(R.string.button_dialog_cancel,
						new KeepLrvListener(this));

		dialog.show(getFragmentManager(), "lrv");
	}

	@Override
	public void onRefresh() {
		EventTracker.getInstance().trackAction(Category.Browsing,
				Action.Refresh);
		loadMedia();
	}

	@Override
	public void onFabActionSelected(int actionId) {
		// Filter changes are refused while downloads run. downloadManager stays null until
		// onCreateView.
		if (downloadManager != null && downloadManager.isBusy()) {
			Toast.makeText(getActivity(),
					"Please wait for the downloads to finish",
					Toast.LENGTH_SHORT).show();
		} else {
			// The main button clears the filter, and each sub-action sets one filter and puts that
			// filter's icon on the main button, so the icon tracks the active filter; an unknown
			// id changes nothing.
			switch (actionId) {
			case R.id.fab_expand_menu_button:
				EventTracker.getInstance().trackActionLabel(
						Category.Browsing, Action.Filter, "all");
				fabMenu.getButton().setImageResource(
						R.drawable.ic_fabfilter2_white);
				adapter.setFilter(BrowseFilter.None);
				break;
			case R.id.media_fab_action_photos:
				EventTracker.getInstance().trackActionLabel(
						Category.Browsing, Action.Filter, "photo");
				fabMenu.getButton().setImageResource(
						R.drawable.ic_singlephoto2_white);
				adapter.setFilter(BrowseFilter.Photos);
				break;

			case R.id.media_fab_action_videos:
				EventTracker.getInstance().trackActionLabel(
						Category.Browsing, Action.Filter, "video");
				fabMenu.getButton().setImageResource(
						R.drawable.ic_video2_white);
				adapter.setFilter(BrowseFilter.Videos);
				break;
			case R.id.media_fab_action_multishot:
				EventTracker.getInstance().trackActionLabel(
						Category.Browsing, Action.Filter, "multishot");
				fabMenu.getButton().setImageResource(
						R.drawable.ic_multishot2_white);
				adapter.setFilter(BrowseFilter.Multishots);
				break;
			}
		}
	}

	@Override
	protected void onTabShown() {
		super.onTabShown();
		EventTracker.getInstance().sendScreen("Media Browser");
	}

	@Override
	protected void onTabHidden() {
		super.onTabHidden();
		// This ends any open selection so the action bar does not stay on a hidden tab;
		// selectionCallback is only set in onCreateView, so this relies on the view existing.
		selectionCallback.finishActionMode();
	}

	@Override
	public void onSelectionStart() {
		// While items are selected the FAB is hidden and unhooked from the grid; onSelectionEnd
		// reverses both steps.
		fabMenu.getButton().detachFromListView(grid);
		fabMenu.getButton().hide(false);
	}

	@Override
	public void onItemsDeleted() {
		// This reloads after a delete so the grid drops the removed items; the reload also clears
		// the spinner turned on in onDeleteConfirmed.
		loadMedia();
	}

	@Override
	public void onDeleteConfirmed() {
		// The spinner shows while the delete runs; the reload in onItemsDeleted turns it off
		// through BrowserRefreshTask.
		refresher.setRefreshing(true);
	}

	@Override
	public void onSelectionEnd() {
		fabMenu.getButton().attachToListView(grid);
		fabMenu.getButton().show(false);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebind the adapter and reload the media. The same adapter stays, because the selection
		// listener and the download manager hold it.
		grid.setAdapter(adapter);
		loadMedia();
	}

	/*
	 * Lifecycle and UI
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_camera_browse, container,
				false);
		refresher = (SwipeRefreshLayout) view.findViewById(R.id.media_refresher);
		refresher.setOnRefreshListener(this);

		// A new manager is made per view; onResume and onPause register and unregister it around
		// each visible period.
		downloadManager = new DownloadManager(getActivity());
		grid = (StickyGridHeadersGridView) view
				.findViewById(R.id.media_grid);
		// This one adapter object is shared: the grid, the selection listener and, from onResume,
		// the download manager as listener all hold it.
		adapter = new CameraBrowseAdapter(getActivity(),
				R.layout.fragment_camera_browse_item);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);

		/*
		 * Selection support with FAB and CAB
		 */
		selectionCallback = new DownloadActionModeListener<CameraMediaItem>(
				getActivity(), getFragmentManager(),
				R.menu.menu_camera_browse_cab, grid, adapter, downloadManager);
		selectionCallback.setCallback(this);

		// In this mode a long press starts the contextual action bar, and selectionCallback
		// handles the checks and menu.
		grid.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
		grid.setMultiChoiceModeListener(selectionCallback);

		fabMenu = (FloatingActionsMenu) view.findViewById(R.id.media_fab_menu);
		fabMenu.setOnFABClickListener(this);
		// At rest the main button shows the image of the cleared filter.
		fabMenu.getButton().setImageResource(R.drawable.ic_fabfilter2_white);
		// onSelectionStart and onSelectionEnd detach and reattach this binding.
		fabMenu.getButton().attachToListView(grid);
		// HideLrvListener writes the hide-LRV setting through this field.
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

		setHasOptionsMenu(true);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps are ignored while the spinner shows, because the adapter is about to be refilled by
		// the running fetch.
		if (!refresher.isRefreshing()) {
			CameraMediaItem mediaItem = adapter.getItem(position);
			// A video opens the player only if it has an LRV file; otherwise the hide dialog
			// shows. A photo opens the photo viewer, and the four multi-shot kinds share the
			// multishot viewer. Each viewer gets the item under "extra-media-item"; any other type
			// does nothing.
			switch (mediaItem.getType()) {
			case Video:
				if (((VideoMediaItem) mediaItem).hasLrv()) {
					EventTracker.getInstance().trackAction(Category.Browsing,
							Action.Video);
					Intent i = new Intent(getActivity(),
							VideoPlayerActivity.class);
					i.putExtra("extra-media-item", mediaItem);
					startActivity(i);
				} else {
					showLrvDialog();
					log.info(String.format("Unable to play %s, lrv file does not exist", mediaItem.getFileName())) ;
				}
				break;
			case Photo:
				EventTracker.getInstance().trackAction(Category.Browsing,
						Action.Photo);
				Intent i = new Intent(getActivity(), PhotoViewerActivity.class);
				i.putExtra("extra-media-item", mediaItem);
				startActivity(i);
				break;
			case PhotoAndVideo:
			case Timelapse:
			case Continuous:
			case Burst:
				EventTracker.getInstance().trackAction(Category.Browsing,
						Action.Multishot);
				Intent j = new Intent(getActivity(),
						MultishotViewerActivity.class);
				j.putExtra("extra-media-item", mediaItem);
				startActivity(j);
				break;
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Intercept the items when in CAB
		if (adapter.isSelectionMode()) {
			// Returning false reports the item as not handled, so the fragment's normal menu
			// handling is skipped during a selection.
			return false;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The adapter is dropped as listener before unregistering, the reverse of the order in
		// onResume.
		downloadManager.setListener(null);
		downloadManager.unregister(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		// The adapter is set as download listener before registering, then the queue is loaded.
		// The spinner is turned on by hand because loadMedia does not do it, and
		// BrowserRefreshTask turns it off.
		downloadManager.setListener(adapter);
		downloadManager.register(getActivity());
		downloadManager.loadQueue(getActivity());
		refresher.setRefreshing(true);
		loadMedia();
	}
}
