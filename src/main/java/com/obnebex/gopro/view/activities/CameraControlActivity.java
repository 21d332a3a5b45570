/*
 * Hosts the camera control tabs for the camera held by CameraController.getInstance(). Whenever
 * that instance is null, in onCreate or in onResume, it navigates up to DiscoverActivity and
 * finishes. While in the foreground it starts the controller's polling and sets resetting to true,
 * and it undoes both in onPause. It registers a ConnectionStateReceiver with ConnectionWatchDog's
 * filter in onResume and removes it in onStop. Landscape hides the tab strip and action bar, the
 * tab index survives recreation under the "index" key, and a one-time troubleshooting dialog
 * appears for device models known to ModelIssueHelper.
 */
package com.obnebex.gopro.view.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.common.log.Logger;
import com.obnebex.common.view.tabs.SlidingTabLayout;
import com.obnebex.gopro.analytics.MixpanelHelper;
import com.obnebex.gopro.model.CameraController;
import com.obnebex.gopro.model.ConnectionWatchDog;
import com.obnebex.gopro.receiver.ConnectionStateReceiver;
import com.obnebex.gopro.recording.ModelIssueHelper;
import com.obnebex.gopro.view.adapter.CameraTabsAdapter;
import com.obnebex.gopro.view.dialog.ConfirmDialog;

import org.json.JSONArray;

public class CameraControlActivity extends BaseAdActivity {

	// =================================================================================================================
	// Members
	// =================================================================================================================

	private static final Logger logger = Logger.create("CameraControlActivity");

	private SlidingTabLayout tabLayout;
	/**
	 * Taken from CameraController.getInstance() in each onResume and read only in onPause; it
	 * stays null until the first resume, which the onPause null check allows for.
	 */
	protected CameraController cameraModel;
	private ConnectionStateReceiver cameraReceiver;

	private CameraTabsAdapter pagerAdapter;

	// =================================================================================================================
	// Lifecycle
	// =================================================================================================================

	public boolean isFirstLaunch() {
		// Defaults to true when the key was never written; onCreate writes false once the
		// troubleshooting dialog has been shown.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		return prefs.getBoolean("pref-first-launch", true);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Same visibility rule as at the end of onCreate; this path runs only when the rotation is
		// delivered to this activity instead of recreating it.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.tabLayout.setVisibility(View.GONE);
			getSupportActionBar().hide();
		} else {
			this.tabLayout.setVisibility(View.VISIBLE);
			getSupportActionBar().show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Verify
		setContentView(R.layout.activity_camera_control);
		// Checked before any view setup. Without a controller the activity navigates up to
		// discovery and returns early, so the pager adapter and receiver are never created.
		if (CameraController.getInstance() == null) {
			logger.warn("Activity tries to resume without valid camera model, finishing");
			Intent intent = new Intent(this, DiscoverActivity.class);
			NavUtils.navigateUpTo(this, intent);
			finish();
			return;
		}

		// Analytics
		MixpanelHelper.getMixpanel(this).getPeople()
				.union("Camera Model", new JSONArray().put(CameraController.getInstance().getShortVersion()));

		// Layout
		Toolbar toolbar = (Toolbar) findViewById(R.id.camera_control_toolbar);
		setSupportActionBar(toolbar);

		// The adapter builds the tab pages inside camera_control_container; the tab layout below
		// is bound to it, and onSaveInstanceState reads its current index.
		this.pagerAdapter = new CameraTabsAdapter(this, (ViewGroup) findViewById(R.id.camera_control_container), getFragmentManager

				());
		this.tabLayout = (SlidingTabLayout) findViewById(R.id.camera_control_tabs);
		this.tabLayout.setFragmentPagerAdapter(this.pagerAdapter);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Created once here, but registered only in onResume and unregistered in onStop.
		this.cameraReceiver = new ConnectionStateReceiver(this);

		Configuration configuration = getResources().getConfiguration();
		// Applies the current orientation at creation, because onConfigurationChanged reports only
		// later changes.
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.tabLayout.setVisibility(View.GONE);
			getSupportActionBar().hide();
		} else {
			this.tabLayout.setVisibility(View.VISIBLE);
			getSupportActionBar().show();
		}

		// First launch troubleshooting
		if (isFirstLaunch() && ModelIssueHelper.isUsedByModel(this, Build.MODEL)) {
			// The device model is turned into a troubleshooting title for the dialog message. The
			// positive button is wired to OpenWifiSettingsListener; the negative button has no
			// listener.
			String deviceModel = ModelIssueHelper.getTroubleshootTitle(this, Build.MODEL);

			ConfirmDialog confirmDialog = ConfirmDialog.newInstance(this);
			confirmDialog.setNegativeButtonRes(R.string.button_dialog_cancel, null)
					.setTitleRes(R.string.title_dialog_device_troubleshooting)
					.setMessage(getString(R.string.message_dialog_device_troubleshooting, deviceModel))
					.setPositiveButtonRes(R.string.button_dialog_fix, new OpenWifiSettingsListener(this));
			confirmDialog.show(getFragmentManager(), "dialog_troubleshooting");

			// ensure this dialog will be displayed only once
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			prefs.edit().putBoolean("pref-first-launch", false).commit();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean ret = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Navigates to the parent activity declared for this activity, within the same task.
			NavUtils.navigateUpFromSameTask(this);
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Guarded because onPause can follow an onResume that found no controller.
		if (this.cameraModel != null) {
			this.cameraModel.stopPolling();
			this.cameraModel.setResetting(false);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the tab saved under "index" in onSaveInstanceState; Android calls this after
		// onStart, once onCreate has built the pager adapter.
		this.pagerAdapter.setCurrentIndex(savedInstanceState.getInt("index"));
	}

	@Override
	protected void onResume() {
		super.onResume();

		this.cameraModel = CameraController.getInstance();
		if (this.cameraModel == null) {
			logger.warn("Activity tries to resume without valid camera model, finishing");
			Intent intent = new Intent(this, DiscoverActivity.class);
			NavUtils.navigateUpTo(this, intent);
			finish();
		} else {
			// Polling and resetting are switched on here and back off in onPause, so they are
			// active only while the screen is in the foreground.
			this.cameraModel.startPolling();
			this.cameraModel.setResetting(true);
			registerReceiver(this.cameraReceiver, ConnectionWatchDog.createIntentFilter());
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("index", this.pagerAdapter.getCurrentIndex());
	}

	@Override
	protected void onStop() {
		super.onStop();

		try {
			// When onResume found no controller, the receiver was never registered and
			// unregisterReceiver throws IllegalArgumentException. The catch swallows that and any
			// other exception.
			unregisterReceiver(this.cameraReceiver);
		} catch (Exception e) {
			// ignore
		}
	}
}
