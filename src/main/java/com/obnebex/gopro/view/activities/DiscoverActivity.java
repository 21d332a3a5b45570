/*
 * Lets the user find cameras and connect to one. Tapping the search button starts
 * CameraDiscoveryService, whose results arrive in updateScanResults. They are merged into the
 * DiscoveryAdapter shown in a horizontal RecyclerView: new cameras are added, cameras missing from
 * the latest scan are removed, and the list padding changes when the count moves to or from one.
 * Handler message 0 is a 10 second search timeout, and any non-empty scan cancels it. Selecting a
 * camera stops the service and calls connectCamera. showWifiChange then stores the network and
 * camera preferences and opens CameraControlActivity.
 */
package com.obnebex.gopro.view.activities;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.common.data.wifi.ConnectionState;
import com.obnebex.common.dialog.DialogHelper;
import com.obnebex.common.view.fab.progress.FabButton;
import com.obnebex.common.view.fab.progress.OnCompleteListener;
import com.obnebex.gopro.analytics.Action;
import com.obnebex.gopro.analytics.Category;
import com.obnebex.gopro.analytics.EventTracker;
import com.obnebex.gopro.analytics.MixpanelHelper;
import com.obnebex.gopro.connection.CameraPrefs;
import com.obnebex.gopro.connection.ConnectionTarget;
import com.obnebex.gopro.service.CameraDiscoveryService;
import com.obnebex.gopro.view.activities.browse.LocalGalleryActivity;
import com.obnebex.gopro.view.adapter.CameraSelectListener;
import com.obnebex.gopro.view.adapter.DiscoveryAdapter;
import com.obnebex.gopro.view.dialog.ConfirmDialog;
import com.obnebex.gopro.view.dialog.PasswordDialog;
import com.obnebex.gopro.view.dialog.RatingDialog;
import com.obnebex.gopro.wifi.GoProWifiManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class DiscoverActivity extends AbstractCameraDiscoverActivity implements View.OnClickListener, OnCompleteListener, CameraSelectListener {

	private AtomicBoolean searching;
	DiscoveryAdapter cameraAdapter;
	private RecyclerView cameraList;
	private LinearLayoutManager layoutManager;
	private FabButton searchButton;
	TextView helpButton, searchImage;
	/**
	 * Receives message 0, the search timeout; created in onCreate as a SearchTimeoutHandler bound
	 * to this activity.
	 */
	Handler timeoutHandler;
	private TextView statusLabel;

    /*
     * scanning handling
     */
	private void resetSearchState() {
		// Message 0 is the search timeout and fires after 10000 ms (10 s). It is removed when a
		// scan finds cameras, in onPause and here before it is queued again.
		timeoutHandler.removeMessages(0);
		timeoutHandler.sendEmptyMessageDelayed(0, 10000);

		// Puts the search button back into an indeterminate spinner.
		searchButton.reset();
        searchButton.setIndeterminate(true);
		searchButton.showProgress(true);

		// Clears the animations started in onComplete and restores the label alpha that onComplete
		// faded to 0, so a new search starts with a visible label and a hidden image.
		searchImage.clearAnimation();
		searchImage.setVisibility(View.INVISIBLE);
		statusLabel.clearAnimation();
		statusLabel.setAlpha(1.f);
	}

	private void stopDiscoveryService() {
		stopService(new Intent(this, CameraDiscoveryService.class));
	}

    /*
     * adapter callback
     */
	@Override
	public void onCameraSelected(int position) {
		// The discovery service is stopped before connectCamera. The tapped position is looked up
		// in the adapter both for the analytics label and for the connection.
		this.searchButton.completeProgress();
        stopDiscoveryService();
		EventTracker.getInstance().trackActionLabel(Category.Connection, Action.Select, cameraAdapter.getCamera(position).getName());
		connectCamera(cameraAdapter.getCamera(position));
	}

    /*
     * camera discovery callback
     */
    @Override
	public void updateScanResults(List<ConnectionTarget> scanResult) {
		// Taken before any change, so the padding rules below can tell whether the list moved to
		// or from a single item.
		int originalSize = cameraAdapter.getItemCount();

		// A null result leaves the list untouched. An empty list is processed normally and removes
		// every camera from the adapter.
		if (scanResult != null) {

			if (scanResult.size() > 0) {
				// Any camera found cancels the pending timeout; only resetSearchState or onResume
				// queue it again.
				timeoutHandler.removeMessages(0);

				// The slide-out starts only while the help button is not already INVISIBLE.
				if (helpButton.getVisibility() != View.INVISIBLE) {
					Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
					animation.setAnimationListener(new HideAnimationListener(this));
					helpButton.startAnimation(animation);
				}
			}

			boolean relayout = false;

			List<ConnectionTarget> foundItems = new ArrayList<ConnectionTarget>();

			for (ConnectionTarget camera : scanResult) {
				foundItems.add(camera);

				// A camera whose name matches the current Wi-Fi connection is marked Connected on
				// the scanned object, which is the same object added below when the adapter lacks
				// it.
				if (GoProWifiManager.getInstance().isConnectedTo(camera.getName())) {
					camera.setState(ConnectionState.Connected);
				}

				// Only cameras the adapter does not yet contain are added and reported, so
				// repeated scans of the same camera add no duplicate entries.
				if (!cameraAdapter.containsCamera(camera)) {
					EventTracker.getInstance().trackActionOnce(Category.Connection, Action.Discover, camera.getName());
					cameraAdapter.addCamera(camera);
					relayout = true;
				}
			}

			List<ConnectionTarget> removeItems = new ArrayList<ConnectionTarget>();

            // Collects adapter entries that are absent from this scan; List.contains compares with
            // ConnectionTarget's equals. They are removed only after the padding step.
            for(ConnectionTarget ct : cameraAdapter.getCameras()) {
				if (!foundItems.contains(ct)) {
                    removeItems.add(ct);
                    relayout = true;
                }
            }

			if (relayout) {
				// Both counts here still include the cameras queued in removeItems, because the
				// removal happens after this block. Example: with a list 1080 px wide and a
				// density of 3, 100 dp is 300 px, so the left padding becomes 540 - 300 = 240 px
				// and the single entry starts 100 dp left of the centre.
				if (cameraAdapter.getItemCount() == 1 && originalSize != 1) {
					float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
					int padding = (int) ((cameraList.getWidth() / 2.f) - pixels);

					cameraList.setPadding(padding, 0, 0, 0);
				} else if (cameraAdapter.getItemCount() > 1 && originalSize == 1) {
					// Going from one camera to several restores equal side margins from
					// activity_horizontal_margin.
					int padding = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
					cameraList.setPadding(padding, 0, padding, 0);
				}

				cameraList.invalidate();
			}

			// Remove items from adapter that were not found anymore
			cameraAdapter.removeCameras(removeItems);

            // Refresh view & adapter
			cameraAdapter.notifyDataSetChanged();
		}
	}

    /*
     * OnCompleteListener implementation
     */
	@Override
	public void onComplete() {
		// Registered in onCreate as the search button's OnCompleteListener; fades the status label
		// to 0 and fades the search image in over 300 ms.
		Animator alphaAnimator = ObjectAnimator.ofFloat(this.statusLabel, View.ALPHA, 0);
		alphaAnimator.start();

		AlphaAnimation anim = new AlphaAnimation(0, 1);
		anim.setDuration(300);
		anim.setAnimationListener(new ShowAnimationListener(this));
		searchImage.startAnimation(anim);
	}

    /*
     * Pairing handling
     */
	@Override
	public void showPairing() {
		EventTracker.getInstance().trackAction(Category.TroubleShooting, Action.NewCamera);

		Intent helpIntent = new Intent(this, TroubleShootingActivity.class);
		// The model extra is the fixed value 4, and the selected camera's name goes under
		// extra-mac.
		helpIntent.putExtra("extra-model", 4);
		helpIntent.putExtra("extra-mac", getSelectedCamera().getName());
		startActivity(helpIntent);
	}

    @Override
    protected void closeScreen() {
        // runOnUiThread lets background threads call this, while the hiding itself runs on the
        // main thread.
        runOnUiThread(new HideSpinnerRunnable(this));
    }

	@Override
	protected boolean isWifiChangeAllowed() {
		return false;
	}

    @Override
	public void requestPassword() {
		PasswordDialog dialog = PasswordDialog.create(this);
		// Cancel and OK each get a listener bound to this activity, and the OK listener also
		// receives the dialog itself. The "password" tag is the one onPause looks up.
		dialog.setTitle(R.string.title_dialog_wifi_password)
				.setHint(R.string.hint_default_password)
				.setNegativeButton(R.string.button_dialog_cancel, new CancelDialogListener(this))
				.setPositiveButton(R.string.button_dialog_ok, new PasswordConfirmListener(this, dialog));

		dialog.show(getFragmentManager(), "password");
	}

	@Override
	public void onBackPressed() {
		// Any connection attempt held in wifiService is cancelled before the default back handling
		// finishes the screen.
		if (wifiService != null) {
			this.wifiService.cancel();
		}

		super.onBackPressed();
	}

    /*
     * Click handling
     */
	@Override
	public void onClick(View v) {
        switch (v.getId()) {
            case R.id.discovery_button_help: // open troubleshooting
                // Help opens troubleshooting only when Wi-Fi is on; otherwise a dialog offers to
                // turn Wi-Fi on.
                if (!GoProWifiManager.getInstance().isWifiEnabled()) {
                    // Wi-Fi on dialog
                    ConfirmDialog dialog = ConfirmDialog.newInstance(this);
                    dialog.setTitleRes(R.string.title_dialog_wifi_disabled)
                            .setMessageRes(R.string.message_dialog_wifi_disabled)
                            .setPositiveButtonRes(R.string.button_dialog_turn_on, new NoWifiEnableListener(this))
                            .setNegativeButtonRes(R.string.button_dialog_cancel, new NoWifiCancelListener(this));
                    dialog.show(getFragmentManager(), "enable-wifi");
                } else {
                    EventTracker.getInstance().trackAction(Category.TroubleShooting, Action.NoCamera);
                    Intent intent = new Intent(this, TroubleShootingActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                // Only the search and help buttons use this listener, so the default branch is the
                // search button. It restarts the timeout and spinner and starts the discovery
                // service.
                this.searchButton.reset();
                this.searchButton.setIndeterminate(true);
                resetSearchState();
                startService(new Intent(this, CameraDiscoveryService.class)); // starts scanning (if it was not running before)
        }
	}


    /*
     * Lifecycle
     */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// resources
		setContentView(R.layout.activity_discovery);

		this.cameraList = (RecyclerView) findViewById(R.id.discovery_camera_list);
        // Horizontal, not reversed.
        this.layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		this.cameraList.setLayoutManager(this.layoutManager);
		this.cameraAdapter = new DiscoveryAdapter(this);
		this.cameraAdapter.setOnCameraSelectedListener(this);
		this.cameraList.setAdapter(cameraAdapter);

		this.searchButton = (FabButton) findViewById(R.id.discovery_button_search);
		this.searchButton.setOnClickListener(this);
		this.searchButton.setOnCompleteListener(this);

		this.searchButton.showProgress(true);

		this.helpButton = (TextView) findViewById(R.id.discovery_button_help);
		this.helpButton.setOnClickListener(this);

		this.statusLabel = (TextView) findViewById(R.id.discovery_button_label);
		this.searchImage = (TextView) findViewById(R.id.discovery_button_image);

		// search refreshing
		this.timeoutHandler = new SearchTimeoutHandler(this);

		// title bar

		Toolbar toolbar = (Toolbar) findViewById(R.id.discovery_toolbar);
		// The toolbar is required; a layout without it throws here.
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			setActionBarTitle(getSupportActionBar().getTitle());
		} else {
			throw new RuntimeException("Layout does not contain R.id.detail_view_toolbar");
		}

		DialogHelper dialogHelper = new DialogHelper(this);
		// The dialog appears only when shouldShow returns true.
		if (dialogHelper.shouldShow()) {
			dialogHelper.withStyle(R.style.Theme_ObneBex_AlertDialogStyle).show();
		}

		// Increase rating count
		RatingDialog.countAndPrompt(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_discovery, menu);
		// Returning true displays the inflated menu.
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the adapter and flushes pending Mixpanel events when the activity is destroyed.
		cameraAdapter.release();
        MixpanelHelper.getMixpanel(this).flush();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case R.id.action_gallery:
            Intent intent = new Intent(this, LocalGalleryActivity.class);
            startActivity(intent);
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	@Override
	protected void onPause() {
		super.onPause();

        // Keeps the timeout from firing while the screen is paused; onResume queues it again.
        timeoutHandler.removeMessages(0);

		// Uses the same tag as requestPassword, so an open password dialog is closed whenever the
		// activity pauses.
		DialogFragment dialog = (DialogFragment) getFragmentManager().findFragmentByTag("password");
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		this.searching = new AtomicBoolean();
		// The help button starts hidden on each resume.
		this.helpButton.setVisibility(View.INVISIBLE);
		// resetSearchState below removes this message and queues a new one, so exactly one
		// timeout, due 10 s later, is pending after a resume.
		this.timeoutHandler.sendEmptyMessageDelayed(0, 10000);
		this.cameraAdapter.dropStaleSelection();
		resetSearchState();
	}

	@Override
	protected void onStart() {
		super.onStart();
		EventTracker.getInstance().sendScreen("Camera Discovery Screen");
	}

    @Override
	public void showWifiChange() {
		this.cameraAdapter.setConnecting(false);
		// Saves the current BSSID-to-SSID pair and the connected camera's model keyed by BSSID
		// before opening the control screen.
		CameraPrefs.setPref(this.wifiManager.getBssid(), this.wifiManager.getSsid());
		CameraPrefs.setCameraSetting(GoProWifiManager.getInstance().getBssid(), this.cameraModel.getCameraModel());
		Intent intent = new Intent(this, CameraControlActivity.class);
		startActivity(intent);
	}

    @Override
    protected void onConnectionLost() {
        // The adapter's connecting flag is cleared here and in showWifiChange, and set in
        // onConnectionReady.
        cameraAdapter.setConnecting(false);
    }

    @Override
    protected void onConnectionReady() {
        cameraAdapter.setConnecting(true);
    }
}
