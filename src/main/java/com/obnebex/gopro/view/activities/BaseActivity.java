/*
 * Abstract AppCompat activity that the app's screens extend for shared setup. onCreate creates an
 * interstitial ad and loads it only when LicenseManager grants neither the Pro pack nor the
 * ad-free pack. The other methods are thin wrappers over the support action bar and over the
 * system UI flags of a given view.
 */
package com.obnebex.gopro.view.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.android.gms.ads.InterstitialAd;
import com.obnebex.gopro.licensing.LicenseManager;
import com.obnebex.gopro.licensing.Product;

/**
 * Base of the app's screens: action bar title helpers, the immersive system UI and the full-screen
 * ad (interstitial) that a screen may show on leaving.
 */
public abstract class BaseActivity extends AppCompatActivity {

	protected InterstitialAd interstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created even for entitled users, so subclasses can use the field without a null check;
		// only the load is skipped.
		interstitial = new InterstitialAd(this);
		if (!isAdFree()) {
			interstitial.load();
		}
	}

	/**
	 * Ads are removed by either pack, as the watermark is.
	 */
	protected boolean isAdFree() {
		return LicenseManager.getInstance().isEntitled(Product.ProPack)
				|| LicenseManager.getInstance().isEntitled(Product.AdFreePack);
	}

	/**
	 * Sets the action bar title.
	 */
	public void setActionBarTitle(CharSequence title) {
		getSupportActionBar().setTitle(title);
	}

	public void setActionBarTitle(String title) {
		getSupportActionBar().setTitle(title);
	}

	public void setActionBarSubtitle(String subtitle) {
		getSupportActionBar().setSubtitle(subtitle);
	}

	/**
	 * Hides the status and navigation bars until the user swipes them in, as the splash screen
	 * does.
	 */
	public void hideSystemUI(View view) {
		// IMMERSIVE_STICKY lets a swipe show the bars briefly over the content before they hide
		// again. The LAYOUT flags keep the layout from resizing while the bars come and go.
		view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/**
	 * Restores the normal system bars.
	 */
	public void showSystemUI(View view) {
		// Zero clears every flag that hideSystemUI set, in one call.
		view.setSystemUiVisibility(0);
	}

}
