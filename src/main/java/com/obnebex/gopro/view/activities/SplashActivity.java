/*
 * Launch screen drawn full screen. onCreate sets the layout, colours the status bar on Lollipop
 * and later, applies immersive flags and records the first launch. Each onResume activates app
 * event logging and posts SplashRunnable to run 200 ms later.
 */
package com.obnebex.gopro.view.activities;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.gopro.analytics.MixpanelHelper;

/**
 * Splash screen to be shown on app start
 */
public class SplashActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);

		// setStatusBarColor exists only from API 21, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(getResources().getColor(R.color.material_accent));
		}
		// Hides the status and navigation bars; IMMERSIVE_STICKY lets a swipe show them briefly
		// without clearing these flags.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		
		MixpanelHelper.trackFirstLaunch(this);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.facebook.appevents.AppEventsLogger.activateApp(this);

		// Posted again on every resume, so resuming twice queues two SplashRunnables.
		new Handler().postDelayed(new SplashRunnable(this), 200);
	}

	/**
	 * Empty body swallows Back, so the splash cannot be left with it.
	 */
	@Override
	public void onBackPressed() {
	}

}
