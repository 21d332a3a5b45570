/*
 * Shows FeaturedSettingsFragment under a toolbar with an up arrow and reports the screen to
 * EventTracker on each start.
 */
package com.obnebex.gopro.view.activities;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.gopro.analytics.EventTracker;
import com.obnebex.gopro.view.camera.FeaturedSettingsFragment;

public class FeaturedSettingsActivity extends BaseAdActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settings);

		Toolbar toolbar = (Toolbar) findViewById(R.id.settings_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		FragmentManager manager = getFragmentManager();
		// replace puts a new fragment into R.id.content and removes any fragment already there.
		manager.beginTransaction().replace(R.id.content, new FeaturedSettingsFragment()).commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
		EventTracker.getInstance().sendScreen("Featured Videos Settings");
	}
}
