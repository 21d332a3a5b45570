/*
 * Shows CameraSettingsFragment for the camera held by CameraController.getInstance(), with the
 * camera's name as the title. When no controller exists, in onCreate or on any later resume, the
 * activity navigates up to DiscoverActivity and finishes.
 */
package com.obnebex.gopro.view.activities;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.common.log.Logger;
import com.obnebex.gopro.analytics.EventTracker;
import com.obnebex.gopro.model.CameraController;
import com.obnebex.gopro.view.camera.CameraSettingsFragment;

public class SettingsActivity extends BaseAdActivity {

	private static final Logger logger = Logger.create("SettingsActivity");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Verify
		setContentView(R.layout.activity_settings);

		Toolbar toolbar = (Toolbar) findViewById(R.id.settings_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The fragment is added only when a controller exists, so this activity never creates
		// CameraSettingsFragment without one.
		CameraController cameraModel = CameraController.getInstance();
		if (cameraModel == null) {
			logger.warn("Activity tries to resume without valid camera model, finishing");
			Intent intent = new Intent(this, DiscoverActivity.class);
			NavUtils.navigateUpTo(this, intent);
			finish();
		} else {
			getSupportActionBar().setTitle(cameraModel.getCameraName());

			FragmentManager manager = getFragmentManager();
			manager.beginTransaction().replace(R.id.content, new CameraSettingsFragment()).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Rechecked on every resume, so a controller that is null by then also sends the user back
		// to discovery.
		if (CameraController.getInstance() == null) {
			logger.warn("Activity tries to resume without valid camera model, finishing");
			Intent intent = new Intent(this, DiscoverActivity.class);
			NavUtils.navigateUpTo(this, intent);
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		EventTracker.getInstance().sendScreen("General Settings");
	}
}
