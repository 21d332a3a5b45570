/*
 * One Robolectric test of application start-up and the splash-to-discovery handoff, driven through
 * the Host rule. Before any activity runs, it checks what application creation leaves behind: an
 * initialised image loader, a stored storage-location preference, and a scheduled alarm. It then
 * starts SplashActivity with "hawaii" and lets 4000 ms pass. Finally it expects DiscoverActivity
 * in front, listing exactly one camera whose name is the wifiSsid from
 * CameraStandInProcess.state().
 */
package com.obnebex.gopro.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import at.fhooe.mc.gopro.free.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnebex.gopro.testing.CameraStandInProcess;
import com.obnebex.gopro.testing.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job "start": the application initialises, the splash screen hands over to the discovery screen,
 * which lists the stand-in camera seen in the Wi-Fi scan.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Rule
    public final Host host = new Host();

    @Test
    public void splashHandsOverToDiscoveryListingTheCamera() throws Exception {
        // Robolectric has already created the application before the test body, so these checks
        // see the effects of its start-up.
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).contains(app.getString(R.string.setting_key_storage_location)));
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());

        host.start("hawaii", SplashActivity.class);
        // Lets 4000 ms of time pass, enough for the splash to hand over and the scan to fill the
        // list.
        host.settle(4000);

        assertTrue(host.activity() instanceof DiscoverActivity);
        RecyclerView cameras = (RecyclerView) host.activity().findViewById(R.id.discovery_camera_list);
        assertEquals(1, cameras.getAdapter().getItemCount());
        // Child 0 is the only row, given the count of 1 just checked.
        TextView name = (TextView) cameras.getChildAt(0).findViewById(R.id.camera_item_name);
        // The expected name is read from the camera process's state, not written as a literal.
        assertEquals(CameraStandInProcess.state().getString("wifiSsid"), name.getText().toString());
    }
}
