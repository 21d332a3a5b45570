/*
 * Activity base that wraps any layout given by resource id in a vertical LinearLayout with an
 * AdView under it. On each resume it shows or hides that banner according to the current licence
 * state.
 */
package com.obnebex.gopro.view.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

/**
 * Screen with an ad banner below its layout. The banner is hidden while the user owns a pack that
 * removes ads.
 */
public abstract class BaseAdActivity extends BaseActivity {

	private AdView adView;

	/**
	 * Lays the screen out above the banner, the layout taking all the height the banner leaves.
	 */
	@Override
	public void setContentView(int layoutResID) {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		View content = getLayoutInflater().inflate(layoutResID, root, false);
		// Height 0 with weight 1 gives the content all the height that the wrap_content banner
		// leaves.
		root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		adView = new AdView(this);
		root.addView(adView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		super.setContentView(root);
	}

	/**
	 * The licence is checked on every resume, so a purchase removes the banner on return.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// adView is null when the screen never called setContentView(int), for example when it set
		// a View directly.
		if (adView != null) {
			adView.setVisibility(isAdFree() ? View.GONE : View.VISIBLE);
		}
	}

}
