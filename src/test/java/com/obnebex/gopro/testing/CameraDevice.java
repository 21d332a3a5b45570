/*
 * Static helpers for the device's side of camera tests. joinCameraWifi sets the shadow
 * WifiManager's connection info to the BSSID CameraStandInProcess.MAC and clears the static
 * GoProWifiManager instance so it reads that info anew. initialize calls
 * CameraController.initialize with a main-looper Handler and waits, through waitUntil, for the
 * state sent back. waitUntil alternates running the main looper with 50 ms sleeps so background
 * threads can progress.
 */
package com.obnebex.gopro.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obnebex.gopro.api.CameraState;
import com.obnebex.gopro.model.CameraController;
import com.obnebex.gopro.wifi.GoProWifiManager;

import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * The device's part of a camera test: the phone's Wi-Fi joined to the stand-in camera's network,
 * and waiting for the app's background threads while the main looper runs.
 */
public final class CameraDevice {

    private CameraDevice() {
    }

    /** Reports the stand-in's network as the connected Wi-Fi (BSSID = the camera's MAC). */
    public static void joinCameraWifi(Context app, String ssid) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(CameraStandInProcess.MAC);
        // Quoted, the way WifiInfo reports the SSID of a named network.
        shadowOf(info).setSSID("\"" + ssid + "\"");
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
        // The manager keeps the first application it saw; each test has a new one.
        Field instance = GoProWifiManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the controller's initialize as a screen does and returns the state it reports. */
    public static CameraState initialize(CameraController camera) throws Exception {
        // A one-slot array lets the anonymous handler store its result; null means no state has
        // arrived yet.
        final CameraState[] result = new CameraState[1];
        Handler target = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Runs on the main looper, so it is reached only while waitUntil idles that
                // looper.
                result[0] = (CameraState) msg.obj;
            }
        };
        camera.initialize(1, 10, target);
        waitUntil(() -> result[0] != null);
        return result[0];
    }

    /** Waits up to 20 s for the condition, running the main looper meanwhile. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked before the deadline, so one that becomes true late still
        // passes. After 20000 ms without it, an AssertionError ends the wait.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
