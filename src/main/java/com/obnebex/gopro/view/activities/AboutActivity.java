/*
 * Shows the about pages as tabs, built by AboutPagerAdapter inside about_control_container and
 * driven by the SlidingTabLayout. When started with EXTRA_SHOW_HELP set, onResume opens the tab at
 * index 1 if isOtherWifiConnected reports true, and otherwise shows an internet-required toast and
 * closes the screen. The toolbar's up button closes the screen, and the about menu item opens a
 * DialogHelper dialog.
 */
package com.obnebex.gopro.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.common.dialog.DialogHelper;
import com.obnebex.common.view.tabs.SlidingTabLayout;
import com.obnebex.gopro.analytics.EventTracker;
import com.obnebex.gopro.view.adapter.AboutPagerAdapter;
import com.obnebex.gopro.wifi.GoProWifiManager;

public class AboutActivity extends BaseAdActivity {

	/**
	 * Intent extra key read as a boolean in onCreate; when the extra is absent getBoolean yields
	 * false, so the help tab is not forced.
	 */
	public static String EXTRA_SHOW_HELP = "extra_show_help";

	private SlidingTabLayout tabLayout;
	private AboutPagerAdapter pagerAdapter;

	private boolean showHelp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_about);
		this.pagerAdapter = new AboutPagerAdapter(this, (ViewGroup) findViewById(R.id.about_control_container), getFragmentManager());
		this.tabLayout = (SlidingTabLayout) findViewById(R.id.about_control_tabs);
		this.tabLayout.setFragmentPagerAdapter(pagerAdapter);

		Intent intent = getIntent();
		// Both the intent and its extras are checked for null, which leaves showHelp false when
		// the activity starts without extras.
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				this.showHelp = extras.getBoolean(EXTRA_SHOW_HELP);
			}
		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.about_toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);

			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			setActionBarTitle(getSupportActionBar().getTitle());
		} else {
			// The toolbar is required, so a layout without it fails here instead of failing later
			// on a null action bar.
			throw new RuntimeException("Layout does not contain toolbar");
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_about, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
            case R.id.action_about:
                DialogHelper dh = new DialogHelper(this);
                dh.withTheme(R.style.Theme_ObneBex_AlertDialogStyle).show();
                break;
			default:
				ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Checked on every resume, not only the first, so each return to this screen repeats the
		// connectivity check while showHelp stays set.
		if (this.showHelp) {
			if (!GoProWifiManager.getInstance().isOtherWifiConnected()) {
				Toast.makeText(getApplicationContext(), R.string.troubleshooting_text_internet_required, Toast.LENGTH_LONG).show();
				finish();
			} else {
				this.pagerAdapter.setCurrentIndex(1);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		EventTracker.getInstance().sendScreen("About Screen");
	}
}
