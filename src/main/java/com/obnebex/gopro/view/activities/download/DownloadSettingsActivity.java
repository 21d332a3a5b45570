/*
 * Hosts the storage settings fragment under a toolbar with Up shown, and reports a screen view to
 * analytics each time the activity starts.
 */
package com.obnebex.gopro.view.activities.download;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.gopro.analytics.EventTracker;
import com.obnebex.gopro.view.activities.BaseAdActivity;
import com.obnebex.gopro.view.camera.StorageSettingsFragment;

public class DownloadSettingsActivity extends BaseAdActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //layout
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.settings_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // replace puts a fresh StorageSettingsFragment into the content container on every
        // creation of the activity.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.content, new StorageSettingsFragment()).commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This is sent in onStart rather than onCreate, so returning from another screen counts as
        // another view.
        EventTracker.getInstance().sendScreen("Download Settings");
    }
}
