package com.obnebex.gopro.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.util.Pair;

import java.util.Collections;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * The device's Wi-Fi, the host's part: Wi-Fi is on, its scans see the camera's network, and it
 * joins a network that the app enables when that is the camera's and the password fits (else it
 * reports an authentication error), as a phone would.
 */
public final class WifiDevice {

    private final Context app;
    private final ShadowWifiManager wifi;
    private final String ssid;
    private final String bssid;
    private final String password;
    private int handled = -1;

    public WifiDevice(Context app, String ssid, String bssid, String password) {
        this.app = app;
        this.wifi = shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
        this.ssid = ssid;
        this.bssid = bssid;
        this.password = password;
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        wifi.setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance(ssid, bssid, "[WPA2-PSK-CCMP][ESS]", -45, 2437)));
    }

    /** Answers the network that the app enabled last, once; call it while the app runs. */
    public void step() {
        Pair<Integer, Boolean> last = wifi.getLastEnabledNetwork();
        if (last == null || last.first == handled) {
            return;
        }
        handled = last.first;
        WifiConfiguration config = wifi.getWifiConfiguration(handled);
        if (config == null || !("\"" + ssid + "\"").equals(config.SSID)) {
            return;
        }
        if (!("\"" + password + "\"").equals(config.preSharedKey)) {
            Intent failed = new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            failed.putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING);
            failed.putExtra(WifiManager.EXTRA_NEW_STATE, (Parcelable) SupplicantState.DISCONNECTED);
            app.sendBroadcast(failed);
            return;
        }
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid); // WifiInfo.getSSID() adds the quotes
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setNetworkId(handled);
        wifi.setConnectionInfo(info);
        Intent joined = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        joined.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo((NetworkInfo) joined.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO));
        app.sendBroadcast(joined);
    }

}
