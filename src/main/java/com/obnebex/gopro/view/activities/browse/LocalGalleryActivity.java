/*
 * Screen that hosts MyGalleryFragment in its container under a toolbar used as the action bar,
 * with the ad banner that BaseAdActivity adds. As it opens, it fades an overlay view from opaque
 * to transparent over 300 ms.
 */
package com.obnebex.gopro.view.activities.browse;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.gopro.analytics.EventTracker;
import com.obnebex.gopro.view.activities.BaseAdActivity;
import com.obnebex.gopro.view.camera.MyGalleryFragment;

/**
 * The media downloaded to this device, shown by MyGalleryFragment. An overlay covers the gallery
 * when the screen opens and fades out.
 */
public class LocalGalleryActivity extends BaseAdActivity {

	View overlayView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Goes through BaseAdActivity.setContentView(int), so the banner sits below this layout.
		setContentView(R.layout.activity_local_gallery);

		Toolbar toolbar = (Toolbar) findViewById(R.id.local_gallery_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		// The Up arrow is handled in onOptionsItemSelected by finishing, which returns to the
		// previous screen rather than to a declared parent.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// A recreated activity gets its fragment back from the fragment manager.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.replace(R.id.local_gallery_container, MyGalleryFragment.newInstance())
					.commit();
		}

		overlayView = findViewById(R.id.local_gallery_overlay);
		ObjectAnimator fadeOut = ObjectAnimator.ofFloat(overlayView, View.ALPHA, 1f, 0f);
		fadeOut.setDuration(300);
		// When the fade ends, the listener runs a HideViewRunnable made for this activity.
		fadeOut.addListener(new AnimationEndRunnableListener(this, new HideViewRunnable(this)));
		fadeOut.start();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		EventTracker.getInstance().sendScreen("My Gallery");
	}
}
