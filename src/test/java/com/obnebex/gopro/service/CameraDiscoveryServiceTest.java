/*
 * Checks what CameraDiscoveryService broadcasts from a faked Wi-Fi scan under Robolectric. The
 * test seeds CameraPrefs and the shadow WifiManager's scan results, and clears the static
 * GoProWifiManager instance so it reads this test's application. It then registers a receiver for
 * the scan-result action, creates the service, runs the main looper and destroys the service. The
 * receiver turns each Bundle of the extra list into an "SSID BSSID" string, and the order of that
 * list is what is asserted.
 */
package com.obnebex.gopro.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;

import com.obnebex.gopro.connection.CameraPrefs;
import com.obnebex.gopro.wifi.GoProWifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowScanResult;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Camera discovery: the service scans Wi-Fi and broadcasts the networks whose BSSID is a camera's
 * or that were remembered from an earlier connection, strongest first.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraDiscoveryServiceTest {

    @Test
    public void broadcastsTheCamerasInRangeStrongestFirst() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Stores the SSID "renamed cam" for this BSSID. Two scan entries share it, and the
        // assertion expects only this name, although "other name" is stronger (-50 against -60).
        CameraPrefs.setPref("00:11:22:33:44:66", "renamed cam");
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Five networks. The assertion expects "home" to be left out, the shared BSSID to appear
        // once, and the rest to be ordered by signal: -40, then the stored network, then -70.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("HERO4 far", "d6:d9:19:a0:00:01", "[WPA2-PSK]", -70, 2437),
                ShadowScanResult.newInstance("home", "00:11:22:33:44:55", "[WPA2-PSK]", -30, 2412),
                ShadowScanResult.newInstance("HERO3 near", "d6:96:85:a0:00:02", "[WPA2-PSK]", -40, 2462),
                ShadowScanResult.newInstance("renamed cam", "00:11:22:33:44:66", "[WPA2-PSK]", -60, 2462),
                ShadowScanResult.newInstance("other name", "00:11:22:33:44:66", "[WPA2-PSK]", -50, 2462)));
        // The manager keeps the first application it saw; this test has a new one.
        Field instance = GoProWifiManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        final List<String> found = new ArrayList<String>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Cleared on every broadcast, so the assertion sees only the last scan result the
                // service sent.
                found.clear();
                for (Bundle camera : intent.<Bundle>getParcelableArrayListExtra("extra_camera_scan_results")) {
                    found.add(camera.getString("extra_wifi_ssid") + " " + camera.getString("extra_wifi_mac"));
                }
            }
        }, new IntentFilter("com.obnebex.gopro.ACTION_CAMERA_SCAN_RESULT"));

        ServiceController<CameraDiscoveryService> service = Robolectric.buildService(CameraDiscoveryService.class).create();
        // Runs the main looper's queued work, which includes delivering the broadcast to the
        // receiver above, before the service is destroyed.
        shadowOf(Looper.getMainLooper()).idle();
        service.destroy();

        assertEquals(Arrays.asList("HERO3 near d6:96:85:a0:00:02", "renamed cam 00:11:22:33:44:66",
                "HERO4 far d6:d9:19:a0:00:01"), found);
    }
}
