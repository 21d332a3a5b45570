/*
 * Robolectric tests for WifiConnectionService. Each test creates the service, binds it, attaches a
 * Recorder listener, drives the shadow Wi-Fi or connectivity manager, advances the main looper and
 * checks what was recorded. Results are read back from the broadcasts the application sent: the
 * result action with its integer extra, and the password request action with its access point
 * extra. Teardown destroys the service controller, so each test starts with a fresh service.
 */
package com.obnebex.common.data.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.obnebex.common.data.network.NetworkSwitcherFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * The Wi-Fi service against Robolectric's Wi-Fi shadows; the test plays the device's answers.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiConnectionServiceTest {

    /** Records what the service tells its listener, as the connection gate turns it into states. */
    static class Recorder extends WifiConnectionListener {
        /**
         * Events are kept in arrival order as text: the state name plus the SSID for connected and
         * error, and the bare state name for Wi-Fi disabled.
         */
        final List<String> events = new ArrayList<String>();

        Recorder(Context context) {
            super(context);
        }

        /**
         * Callbacks with empty bodies add nothing, so the tests only ever see connected, error and
         * disabled events.
         */
        @Override protected void onResult(ConnectionState state, Bundle extras) { }
        @Override protected void onConnected(String ssid) { events.add(ConnectionState.Connected + " " + ssid); }
        @Override protected void onWifiDisabled() { events.add(ConnectionState.Disconnected.name()); }
        @Override public void onStop() { }
        @Override public void onStart() { }
        @Override public void onAuthError(String ssid) { events.add(ConnectionState.Error + " " + ssid); }
        @Override protected void onConnectionPending(String ssid) { }
    }

    private Application app;
    private ShadowWifiManager wifi;
    private ServiceController<WifiConnectionService> controller;
    private WifiConnectionService service;
    private Recorder listener;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Shadow of the application's WifiManager. The tests set scan results, connection info and
        // add-network failure through it and read back enabled networks.
        wifi = shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
        // create runs the service's onCreate. onBind is then called directly, and its WifiBinder
        // yields the service instance the tests use.
        controller = Robolectric.buildService(WifiConnectionService.class).create();
        // bound as the discovery screen binds it
        service = ((WifiBinder) controller.get().onBind(new Intent())).getService();
        listener = new Recorder(app);
        // The listener is set before any test action, so every callback the service makes is
        // recorded.
        service.setListener(listener);
    }

    @After
    public void tearDown() {
        // Destroying the controller runs the service's onDestroy.
        controller.destroy();
    }

    private void scanShows(String ssid, String capabilities) {
        // Sets one scan result for the given name, with signal level -50 and frequency 2437. The
        // capabilities string makes the network open ("[ESS]") or protected
        // ("[WPA2-PSK-CCMP][ESS]").
        wifi.setScanResults(Arrays.asList(ShadowScanResult.newInstance(ssid, "d4:d9:19:00:00:01", capabilities, -50, 2437)));
    }

    /**
     * Collects the extra-result value of every result broadcast, in send order; a broadcast
     * without the extra reads as 0.
     */
    private List<Integer> results() {
        List<Integer> results = new ArrayList<Integer>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.obnebex.gopro.ACTION_WIFI_RESULT".equals(intent.getAction())) {
                results.add(intent.getIntExtra("extra-result", 0));
            }
        }
        return results;
    }

    /**
     * One entry per password request broadcast, in send order; repeats for the same network are
     * kept.
     */
    private List<String> passwordRequests() {
        List<String> requests = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.obnebex.gopro.ACTION_REQUEST_PASSWORD".equals(intent.getAction())) {
                requests.add(intent.getStringExtra("extra-access-point"));
            }
        }
        return requests;
    }

    private WifiConfiguration enabledNetwork() {
        // Looks up, by network id, the configuration of the network most recently enabled through
        // the shadow.
        return wifi.getWifiConfiguration(wifi.getLastEnabledNetwork().first);
    }

    @Test
    public void joinsTheRequestedOpenNetworkAndReportsConnected() {
        scanShows("GP24500001", "[ESS]");

        // connect finds the name in the scan results. After idling the main looper, the enabled
        // configuration holds the name wrapped in quotes.
        service.connect("GP24500001");
        ShadowLooper.idleMainLooper();
        assertEquals("\"GP24500001\"", enabledNetwork().SSID);

        // the device joins the network
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("GP24500001");
        wifi.setConnectionInfo(info);
        // The connection info is set before the broadcast, so the current SSID already matches
        // when the CONNECTED network state arrives.
        Intent joined = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        joined.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, 1, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(joined);
        ShadowLooper.idleMainLooper();

        // The events list is passed as the message, so a failure shows everything that was
        // recorded.
        assertTrue(listener.events.toString(), listener.events.contains("Connected GP24500001"));
        // Exactly one result broadcast was sent, with value 1.
        assertEquals(Arrays.asList(1), results());
    }

    @Test
    public void wrongPasswordReportsAnErrorAndAsksAgain() {
        scanShows("GP-PSK", "[WPA2-PSK-CCMP][ESS]");

        service.connect("GP-PSK");
        ShadowLooper.idleMainLooper();
        // A protected network leads to a single password request naming it instead of a direct
        // join.
        assertEquals(Arrays.asList("GP-PSK"), passwordRequests());

        service.connectWithPassword("wrong");
        // No looper idle comes between the call and the check, so the password is applied during
        // connectWithPassword and stored in quotes as the pre-shared key.
        assertEquals("\"wrong\"", enabledNetwork().preSharedKey);

        // the device fails to authenticate
        Intent failed = new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        // An ERROR_AUTHENTICATING supplicant error, together with a DISCONNECTED new state, is the
        // platform's report of a failed authentication.
        failed.putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING);
        failed.putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.DISCONNECTED);
        app.sendBroadcast(failed);
        ShadowLooper.idleMainLooper();

        assertTrue(listener.events.toString(), listener.events.contains("Error GP-PSK"));
        // After the error the network is requested again, so its name appears twice.
        assertEquals(Arrays.asList("GP-PSK", "GP-PSK"), passwordRequests());
    }

    @Test
    public void networkThatNeverAppearsTimesOutAfter45Seconds() {
        // No scan result is set, so the requested name never appears.
        service.connect("GP-GONE");
        ShadowLooper.idleMainLooper();
        // 44 seconds after the connect, no result has been sent; one more second reaches the 45
        // seconds named in the test.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(44));
        assertTrue(results().isEmpty());

        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(1));
        // The timeout sends a single result of 2 and also records an error event for the name.
        assertEquals(Arrays.asList(2), results());
        assertTrue(listener.events.toString(), listener.events.contains("Error GP-GONE"));
    }

    @Test
    public void failedConnectCallReportsResult4() {
        scanShows("GP24500001", "[ESS]");
        // Makes the shadow's add-network call fail.
        wifi.setAddNetworkFailure();

        // No looper idle follows, so the result broadcast is sent while connect itself runs.
        service.connect("GP24500001");

        assertEquals(Arrays.asList(4), results());
    }

    @Test
    public void mobileNetworkChoiceIgnoresTheWifiNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Lets the shadow keep track of registered network callbacks, so they can be counted
        // below.
        shadowOf(connectivity).setNetworkCallbacksEnabled(true);
        // Asks for the mobile network; afterwards the shadow holds one registered callback.
        NetworkSwitcherFactory.create(app).useMobileNetwork();

        // the phone's Wi-Fi, with internet, comes up
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        // The Wi-Fi transport plus these capabilities give a network that appears to be ordinary
        // Wi-Fi with internet access.
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED);
        Network network = ShadowNetwork.newInstance(7);
        shadowOf(connectivity).setNetworkCapabilities(network, capabilities);
        // Idling runs any queued callback work before the callbacks are counted.
        ShadowLooper.idleMainLooper();

        // not taken: the request still waits for a mobile network
        assertEquals(1, shadowOf(connectivity).getNetworkCallbacks().size());
    }
}
