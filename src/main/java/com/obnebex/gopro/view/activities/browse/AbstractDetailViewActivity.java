/*
 * Base activity for showing one camera media item full screen, generic over the item type.
 * Subclasses call initActivity from onCreate with their layout; it reads the item and a local flag
 * from the intent, sets up the views, toolbar and swipe detector, and subclasses draw items
 * through showItem. Swipes in normal mode walk the gateway's current media set to the nearest item
 * of the same type, skipping videos without an lrv. uiMode switches between normal mode (toolbar
 * and share button shown) and full view mode, and back first leaves full view before closing. For
 * non-local items, onResume and onPause start and stop camera polling and register and unregister
 * the connection receiver.
 */
package com.obnebex.gopro.view.activities.browse;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewSwitcher;

import at.fhooe.mc.gopro.free.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.obnebex.common.log.Logger;
import com.obnebex.common.media.BitmapUtils;
import com.obnebex.common.media.FileUtils;
import com.obnebex.common.view.fab.FloatingActionButton;
import com.obnebex.common.view.gesture.SwipeTouchListener;
import com.obnebex.common.view.progressbar.AppCompatProgressBar;
import com.obnebex.common.view.toolbar.ToolbarCallback;
import com.obnebex.common.view.toolbar.ToolbarController;
import com.obnebex.gopro.analytics.Action;
import com.obnebex.gopro.analytics.Category;
import com.obnebex.gopro.analytics.EventTracker;
import com.obnebex.gopro.licensing.LicenseManager;
import com.obnebex.gopro.licensing.Product;
import com.obnebex.gopro.recording.OrmHelper;
import com.obnebex.gopro.media.gateway.DefaultMediaGateway;
import com.obnebex.gopro.media.gateway.MediaSet;
import com.obnebex.gopro.media.gateway.MediaType;
import com.obnebex.gopro.model.CameraController;
import com.obnebex.gopro.model.ConnectionWatchDog;
import com.obnebex.gopro.model.media.CameraMediaItem;
import com.obnebex.gopro.model.media.VideoMediaItem;
import com.obnebex.gopro.receiver.ConnectionStateReceiver;
import com.obnebex.gopro.view.activities.BaseActivity;
import com.obnebex.gopro.view.activities.DiscoverActivity;
import com.obnebex.gopro.view.views.Toggleable;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Set;

public abstract class AbstractDetailViewActivity<T extends CameraMediaItem> extends BaseActivity
		implements View.OnClickListener, ViewSwitcher.ViewFactory, ToolbarCallback {

	protected static final Logger log = Logger.create("AbstractDetailViewActivity");
	/**
	 * Full weekday name in the device's default locale, as that locale stood when the class was
	 * loaded.
	 */
	protected static final SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
	/**
	 * Static, so every detail activity shares it; each initActivity call replaces it, and onPause
	 * and onUserInteraction use whichever was set last.
	 */
	protected static ToolbarController toolbarController;

	private View detailViewContainer;
	/**
	 * Set once the user taps share; onBackPressed reads it to decide whether to show the exit
	 * interstitial.
	 */
	private boolean exitAdPending;
	private FloatingActionButton shareButton;
	private AppCompatProgressBar progressBar;
	/**
	 * Taken from the intent extra, default false. When true, swipe navigation does nothing and
	 * camera polling and the network receiver are skipped.
	 */
	private boolean isLocal;
	private SwipeTouchListener gestureDetector;
	private ConnectionStateReceiver networkReceiver;

	/**
	 * Package-private so SwipeGestureListener can check it; stays null when the layout has no
	 * view_switcher.
	 */
	ViewSwitcher viewSwitcher;
	/**
	 * The item on screen; swipe navigation replaces it, and it is saved to and restored from
	 * instance state.
	 */
	protected T mediaItem;
	protected Animation slideInLeft;
	protected Animation slideOutRight;
	protected Animation slideInRight;
	protected Animation slideOutLeft;
	// 0: normal mode, 1: full view mode
	int uiMode = 0;

	/**
	 * The container, progress bar and toolbar are required and a missing one throws
	 * RuntimeException; the share button and view switcher are optional.
	 */
	private void initViews() {

		detailViewContainer = findViewById(R.id.detail_view_container);
		if (detailViewContainer == null) {
			throw new RuntimeException("Layout does not contain R.id.detail_view_container");
		}

		shareButton = (FloatingActionButton) findViewById(R.id.detail_view_share);
		if (shareButton != null) {
			shareButton.setOnClickListener(this);
		}

		viewSwitcher = (ViewSwitcher) findViewById(R.id.view_switcher);
		if (viewSwitcher != null) {
			// The slide animations are only loaded when a switcher exists, and
			// SwipeGestureListener only triggers navigation when the switcher is non-null.
			slideInLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
			slideOutRight = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
			slideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
			slideOutLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);

			if (viewSwitcher != null) {
				// setFactory must come first: it builds the switcher's child views through
				// makeView, and getCurrentView returns one of them.
				viewSwitcher.setFactory(this);
				viewSwitcher.getCurrentView().requestFocus();
			}
		}

		progressBar = (AppCompatProgressBar) findViewById(R.id.detail_view_progress);
		if (progressBar == null) {
			throw new RuntimeException("Layout does not contain R.id.detail_view_progress");
		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.detail_view_toolbar);
		if (toolbar == null) {
			throw new RuntimeException("Layout does not contain R.id.detail_view_toolbar");
		}

		// Must run before the getSupportActionBar calls below, which act on this toolbar.
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setActionBarTitle(getSupportActionBar().getTitle());

	}

	/**
	 * Looks in three places in turn. First it looks for a stored record with the same file id,
	 * folder id and creation time, and returns that file unchanged if it is still on storage. Next
	 * it looks in the image loader's disk cache under the thumbnail URI. If the image is not
	 * cached it loads it with a blocking call. From the cache or from that load, it saves the
	 * bitmap under the item's file name in folder, adding a watermark unless the user owns ProPack
	 * or AdFreePack.
	 */
	protected File getImageFile(Class<? extends CameraMediaItem> itemClass, CameraMediaItem item, String folder)
			throws IOException {
		// Creation time is matched as epoch milliseconds in string form, e.g. a Date of
		// 1400000000000 ms becomes "1400000000000".
		CameraMediaItem existingItem = OrmHelper.findFirst(itemClass,
				"m_file_id = ? and m_folder_id = ? and m_created = ?", String.valueOf(item.getFileId()),
				String.valueOf(item.getFolderId()), String.valueOf(item.getCreated().getTime()));
		if (existingItem != null) {
			log.debug("Media item already exists, trying to fetch photo from file system: " + item.getFileName());
			File file = FileUtils.getExistingFile(existingItem.getStorageLocation(),
					DefaultMediaGateway.getStorageFolder(existingItem), existingItem.getFileName());
			if (file != null) {
				log.debug("Image exists, returning file: " + item.getFileName());
				return file;
			}
		}

		// The lookup key is the thumbnail URI string, the same string passed to loadImageSync
		// below.
		File file = DiskCacheUtils.findInCache(DefaultMediaGateway.getThumbnailUri(item).toString(), ImageLoader.getInstance().getDiskCache());
		if (file == null) {
			log.info("Could not find image in cache: " + item.getFileName());

			Bitmap photo = ImageLoader.getInstance().loadImageSync(DefaultMediaGateway.getThumbnailUri(item).toString());
			// A watermark is added only when both entitlements are missing; owning either pack
			// saves the plain bitmap.
			if (!LicenseManager.getInstance().isEntitled(Product.ProPack) && !LicenseManager.getInstance().isEntitled(Product.AdFreePack)) {
				Bitmap watermarkedPhoto = BitmapUtils.addWatermark(photo, R.drawable.watermark, this);
				return FileUtils.saveBitmap(this, item.getFileName(), folder, watermarkedPhoto, true);
			} else {
				return FileUtils.saveBitmap(this, item.getFileName(), folder, photo, true);
			}
		} else {
			log.debug("Found image in cache: " + item.getFileName());
			Bitmap photo = BitmapFactory.decodeFile(file.getPath());
			if (!LicenseManager.getInstance().isEntitled(Product.ProPack) && !LicenseManager.getInstance().isEntitled(Product.AdFreePack)) {
				Bitmap watermarkedPhoto = BitmapUtils.addWatermark(photo, R.drawable.watermark, this);
				return FileUtils.saveBitmap(this, item.getFileName(), folder, watermarkedPhoto, true);
			} else {
				return FileUtils.saveBitmap(this, item.getFileName(), folder, photo, true);
			}
		}
	}

	/**
	 * Stores the mode, then applies it. Mode 1 hides the toolbar and share button, turns the
	 * background black and activates the current view; mode 0 reverses this. Any other value only
	 * stores the mode and shows the system UI. The switcher's current view must implement
	 * Toggleable.
	 */
	protected void setMode(int mode) {

		uiMode = mode;

		// Resets to the system UI shown first, so mode 0 always shows it and mode 1 only hides it
		// again in landscape.
		setFullscreen(getWindow().getDecorView(), false);

		switch (mode) {
			case 1:
				EventTracker.getInstance().trackAction(Category.Browsing, Action.View);
				// In portrait, full view keeps the system bars and hides only the toolbar and
				// share button.
				setFullscreen(getWindow().getDecorView(), getResources().getConfiguration().orientation
						== Configuration.ORIENTATION_LANDSCAPE);
				detailViewContainer.setBackgroundColor(Color.BLACK);
				((Toggleable) getViewSwitcher().getCurrentView()).setActive(true);
				setActionBarShown(false);
				if (shareButton != null) {
					shareButton.hide(true);
				}
				break;
			case 0:
				detailViewContainer.setBackgroundResource(R.color.material_primary_inverse);
				((Toggleable) getViewSwitcher().getCurrentView()).setActive(false);
				setActionBarShown(true);
				if (shareButton != null) {
					shareButton.show();
				}
				break;
		}
	}

	/**
	 * Calls super.onCreate itself, so subclasses call this from onCreate instead of calling
	 * super.onCreate. finish() does not return from here, so the view and receiver setup below
	 * still runs.
	 */
	protected void initActivity(Bundle savedInstanceState, int layout) {
		super.onCreate(savedInstanceState);
		setContentView(layout);

		toolbarController = new ToolbarController(this, this);

		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			// Same key as used by onSaveInstanceState and onRestoreInstanceState.
			mediaItem = (T) extras.getSerializable("extra-media-item");
			isLocal = extras.getBoolean("extra-is-local", false);
			if (mediaItem == null) {
				finish();
			}
		} else {
			finish();
		}

		gestureDetector = new SwipeGestureListener(this, this);

		initViews();

		// Always created, but only registered in onResume, and only for non-local items.
		networkReceiver = new ConnectionStateReceiver(this);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void setFullscreen(View decorView, boolean enabled) {
		if (enabled) {
			hideSystemUI(decorView);
		} else {
			showSystemUI(decorView);
		}
	}

	/**
	 * Called by refreshCurrentItem and by both navigation methods after they set the switcher
	 * animations, so subclasses only render the item.
	 */
	protected abstract void showItem(CameraMediaItem item);

	protected void setProgressVisible(boolean visible) {
		if (progressBar != null) {
			progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
		} else {
			log.warn("Progress bar is null");
		}
	}

	protected void setExitAdPending(boolean exitAdPending) {
		this.exitAdPending = exitAdPending;
	}

	protected void setActionBarShown(boolean visible) {
		if (visible) {
			getSupportActionBar().show();
		} else {
			getSupportActionBar().hide();
		}
	}

	protected ViewSwitcher getViewSwitcher() {
		return viewSwitcher;
	}

	protected boolean isLocal() {
		return isLocal;
	}

	/**
	 * Clears the animations so redisplaying the same item on resume does not slide. Does nothing
	 * when there is no switcher.
	 */
	protected void refreshCurrentItem() {

		if (viewSwitcher != null) {
			viewSwitcher.setInAnimation(null);
			viewSwitcher.setOutAnimation(null);
			showItem(mediaItem);
		}
	}

	/**
	 * Walks the items after the current one (exclusive) up to the last (inclusive), in set order,
	 * and shows the first with the same type that is not a video without an lrv. Example: current
	 * V1 in [V1, P2, V3 without lrv, V4] skips P2 and V3 and shows V4. When nothing matches, or
	 * the current item is last and the range is empty, nothing changes.
	 */
	protected void showNextItem() {
		if (!isLocal) {
			EventTracker.getInstance().trackActionLabel(Category.Browsing, Action.Swipe, "next");
			MediaSet mediaSet = DefaultMediaGateway.getCurrent();
			for (CameraMediaItem item : (Set<CameraMediaItem>) mediaSet.subSet(mediaItem, false, mediaSet.last(), true)) {
				if (item.getType() != mediaItem.getType()) {
					continue;
				}
				if (item.getType() == MediaType.Video && !((VideoMediaItem) item).hasLrv()) {
					// no lrv -> not available
					continue;
				}

				// The next item slides in from the right and the current one out to the left.
				viewSwitcher.setInAnimation(slideInRight);
				viewSwitcher.setOutAnimation(slideOutLeft);
				mediaItem = (T) item;
				showItem(mediaItem);
				return;
			}
		}
	}

	/**
	 * Same rules as showNextItem, over the range from the first item (inclusive) to the current
	 * one (exclusive).
	 */
	protected void showPreviousItem() {
		if (!isLocal) {
			EventTracker.getInstance().trackActionLabel(Category.Browsing, Action.Swipe, "previous");
			MediaSet mediaSet = DefaultMediaGateway.getCurrent();
			Set<CameraMediaItem> subSet = mediaSet.subSet(mediaSet.first(), true, mediaItem, false);
			// Copied to an array so it can be walked backwards, which finds the nearest earlier
			// item first.
			Object[] array = subSet.toArray();
			for (int i = subSet.size() - 1; i >= 0; i--) {
				CameraMediaItem item = (CameraMediaItem) array[i];
				if (item.getType() != mediaItem.getType()) {
					continue;
				}
				if (item.getType() == MediaType.Video && !((VideoMediaItem) item).hasLrv()) {
					// no lrv -> not available
					continue;
				}

				viewSwitcher.setInAnimation(slideInLeft);
				viewSwitcher.setOutAnimation(slideOutRight);
				mediaItem = (T) array[i];
				showItem(mediaItem);
				return;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// In full view, back only returns to normal mode and keeps the activity open.
		if (uiMode == 1) {
			setMode(0);
		} else {
			// With an exit ad pending for a local item and interstitial.isLoaded() true, AdCloseListener
			// is attached to finish the activity later. Otherwise default back handling runs.
			if (exitAdPending && isLocal && interstitial.isLoaded()) {
				interstitial.setAdListener(new AdCloseListener(this));
				interstitial.show();
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.detail_view_share:
				EventTracker.getInstance().trackAction(Category.Browsing, Action.Share);
				// Sharing arms the exit ad; onBackPressed shows it only for local items whose
				// interstitial has loaded.
				setExitAdPending(true);
				onShareRequested();
				break;
		}
	}

	protected abstract void onShareRequested();

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		EventTracker.getInstance().trackAction(Category.Orientation, newConfig.orientation
				== Configuration.ORIENTATION_LANDSCAPE ? Action.Landscape : Action.Portrait);
		// Fullscreen follows orientation whatever uiMode is, so rotating to portrait shows the
		// system bars even in full view.
		setFullscreen(getWindow().getDecorView(), newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Up closes this activity rather than opening a parent activity.
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		toolbarController.stopIdleWatch();

		if (!isLocal) {
			CameraController model = CameraController.getInstance();
			if (model != null) {
				model.stopPolling();
			}

			// Wrapped in try because onResume can return before registering, e.g. when no camera
			// controller exists; unregistering an unregistered receiver throws, and that is only
			// logged here.
			if (networkReceiver != null) {
				try {
					unregisterReceiver(networkReceiver);
				} catch (Exception e) {
					log.warn(e.getMessage());
				}
			}
		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Replaces the item read from the intent, so the item the user swiped to survives
		// recreation.
		mediaItem = (T) savedInstanceState.get("extra-media-item");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!isLocal) {
			// Without a camera controller, remote items cannot be shown, so this goes up to
			// DiscoverActivity and returns before registering the receiver.
			if (CameraController.getInstance() == null) {
				log.warn("Activity tries to resume without valid camera model, finishing");
				NavUtils.navigateUpTo(this, new Intent(this, DiscoverActivity.class));
				finish();
				return;
			} else {
				CameraController.getInstance().startPolling();
			}
			registerReceiver(networkReceiver, ConnectionWatchDog.createIntentFilter());
		}

		refreshCurrentItem();
		setFullscreen(getWindow().getDecorView(), getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_LANDSCAPE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("extra-media-item", mediaItem);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The swipe detector sees every touch, but the event still goes on to default handling.
		gestureDetector.handleTouchEvent(event);
		return super.onTouchEvent(event);
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Idle checks run only in full view mode.
		if (uiMode == 1) {
			toolbarController.checkIdle();
		}
	}

	protected int getMode() {
		return uiMode;
	}

}
