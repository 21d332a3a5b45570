/*
 * Robolectric tests of DiscoverActivity, driven through the Host rule and checked against
 * CameraStandInProcess.state(). One test connects and checks CameraController and CameraPrefs.
 * Another gives a wrong password, expects an Error state and the password dialog again, then
 * succeeds. A third pairs with a wrong and then the right PIN, then tries a rename the camera does
 * not take. The rest cover the help button after ten seconds with the Wi-Fi dialog, a rotated
 * screen's old adapter ignoring broadcasts, and a changelog shown once. Timing depends on time
 * advanced with settle, so waits of about the app's own delays are required.
 */
package com.obnebex.gopro.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.common.data.wifi.ConnectionState;
import com.obnebex.gopro.connection.CameraPrefs;
import com.obnebex.gopro.connection.ConnectionTarget;
import com.obnebex.gopro.connection.ConnectionType;
import com.obnebex.gopro.model.CameraController;
import com.obnebex.gopro.testing.CameraStandInProcess;
import com.obnebex.gopro.testing.Host;
import com.obnebex.gopro.view.adapter.DiscoveryAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The discovery screen's jobs: find the camera, join its Wi-Fi and connect, pair a camera that
 * asks for it, the help after 10 s without a camera, and the changelog once for each version.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverActivityTest {

    @Rule
    public final Host host = new Host();

    /**
     * A field initialiser, so it runs for each test instance against the application Robolectric
     * made for that test.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void tapJoinsInitialisesAndOpensCameraControl() throws Exception {
        host.connect("hawaii");

        CameraController camera = CameraController.getInstance();
        // Requires a model of 12 or more, not one exact value.
        assertTrue(camera.getCameraModel() >= 12);
        // The same model must also be stored under the camera's MAC.
        assertEquals(camera.getCameraModel(), CameraPrefs.getCameraSetting(CameraStandInProcess.MAC));
        // The stored preference must tie the MAC to the SSID the camera reports.
        assertTrue(CameraPrefs.matchesPref(CameraStandInProcess.MAC, CameraStandInProcess.state().getString("wifiSsid")));
    }

    @Test
    public void wrongPasswordShowsTheErrorAndAsksAgain() throws Exception {
        final List<Object> states = new ArrayList<Object>();
        // Registered before the screen starts so that no connection-state broadcast is missed; it
        // records each camera_network_state extra.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getSerializableExtra("camera_network_state"));
            }
        }, new IntentFilter("com.obnebex.gopro.CONNECTION_STATE_CHANGED"));
        host.start("hawaii", DiscoverActivity.class);
        host.tapCamera();
        boolean asked = false;
        // Polls up to 100 times at 100 ms, about 10 s, until answerPassword reports it answered a
        // password dialog.
        for (int t = 0; t < 100 && !asked; t++) {
            host.settle(100);
            asked = host.answerPassword("wrong-one");
        }
        assertTrue(asked);
        // Gives the failed join 2000 ms to broadcast Error and show the dialog again.
        host.settle(2000);

        assertTrue(states.contains(ConnectionState.Error));
        DialogFragment again = (DialogFragment) host.activity().getFragmentManager().findFragmentByTag("password");
        assertTrue(again.getDialog().isShowing());
        // Answering with the right password from the camera's state must then reach
        // CameraControlActivity.
        host.settleUntil(CameraControlActivity.class, CameraStandInProcess.state().getString("wifiPassword"));
    }

    @Test
    public void newCameraAsksForPairingWrongPinRetriesRightPinPairs() throws Exception {
        // With "hawaii-new" the camera asks for pairing, so tapping it leads to
        // TroubleShootingActivity.
        host.start("hawaii-new", DiscoverActivity.class);
        host.tapCamera();
        host.settleUntil(TroubleShootingActivity.class, CameraStandInProcess.state().getString("wifiPassword"));
        // Three Continue clicks move through the pages to the PIN entry.
        for (int page = 0; page < 3; page++) {
            host.activity().findViewById(R.id.btnContinue).performClick();
        }
        host.settle(300);

        TextView pin = (TextView) host.activity().findViewById(R.id.etTroubleShootingPin);
        pin.setText("654321");
        host.activity().findViewById(R.id.btnPair).performClick();
        host.settle(3000);
        // The wrong PIN must give the wrong-pin toast, a 300 ms vibration, and leave paired false
        // in the camera's state.
        assertEquals(app.getString(R.string.pairing_error_wron_pin), ShadowToast.getTextOfLatestToast());
        assertEquals(300, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertFalse(CameraStandInProcess.state().getBoolean("paired"));

        pin = (TextView) host.activity().findViewById(R.id.etTroubleShootingPin);
        pin.setText(CameraStandInProcess.PIN);
        host.activity().findViewById(R.id.btnPair).performClick();
        host.settle(3000);
        assertTrue(CameraStandInProcess.state().getBoolean("paired"));
        // After pairing, the name field of the rename page exists.
        assertNotNull(host.activity().findViewById(R.id.etTroubleShootingName));

        // a new name that the camera does not take (it is out of range) is not kept
        CameraStandInProcess.control("offline");
        ((TextView) host.activity().findViewById(R.id.etTroubleShootingName)).setText("Offline12");
        ((TextView) host.activity().findViewById(R.id.etTroubleShootingPassword)).setText("newpass99");
        // The camera was told "offline" first, so this rename is not taken.
        host.activity().findViewById(R.id.btnRename).performClick();
        host.settle(3000);
        // The refused name must be neither stored for the MAC nor in any configured Wi-Fi network.
        assertFalse(CameraPrefs.matchesPref(CameraStandInProcess.MAC, "Offline12"));
        for (WifiConfiguration network : ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConfiguredNetworks()) {
            assertFalse(network.SSID.contains("Offline12"));
        }
    }

    @Test
    public void withoutCameraHelpShowsAfterTenSecondsAndWifiOffOffersToTurnItOn() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is off before start, so the help leads to the enable-wifi dialog.
        wifi.setWifiEnabled(false);
        host.start("none", DiscoverActivity.class);
        View help = host.activity().findViewById(R.id.discovery_button_help);
        // Still hidden at 9000 ms and shown at 11000 ms, so the help must appear between 9 s and
        // 11 s.
        host.settle(9000);
        assertEquals(View.INVISIBLE, help.getVisibility());
        host.settle(2000);
        assertEquals(View.VISIBLE, help.getVisibility());

        help.performClick();
        host.settle(200);
        DialogFragment dialog = (DialogFragment) host.activity().getFragmentManager().findFragmentByTag("enable-wifi");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle(200);
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void aRecreatedScreenLeavesItsOldListToItself() throws Exception {
        host.start("none", DiscoverActivity.class);
        // The adapter field is read directly, as the test is in the same package.
        DiscoveryAdapter old = ((DiscoverActivity) host.activity()).cameraAdapter;
        // Rotation recreates the screen; old still refers to the first instance's adapter.
        host.rotate("land");
        ConnectionTarget camera = new ConnectionTarget(ConnectionType.Wifi, "GP-OLD", "d4:d9:19:00:00:01");
        // A camera is added to the old adapter after recreation, then a Connected broadcast is
        // sent for its SSID.
        old.addCamera(camera);
        Intent state = new Intent("com.obnebex.gopro.CONNECTION_STATE_CHANGED");
        state.putExtra("extra_ssid", "GP-OLD");
        state.putExtra("camera_network_state", ConnectionState.Connected);
        LocalBroadcastManager.getInstance(app).sendBroadcast(state);
        host.settle(100);
        // The camera stays Disconnected, which shows that the old list no longer reacts to state
        // broadcasts.
        assertEquals(ConnectionState.Disconnected, camera.getState());
    }

    @Test
    public void changelogShowsOnceForTheVersion() throws Exception {
        host.start("none", DiscoverActivity.class);
        host.settle(200);
        // The changelog appears by itself on the first start.
        android.app.AlertDialog changelog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        TextView entries = (TextView) changelog.findViewById(android.R.id.message);
        assertTrue(entries.getText().toString().startsWith("Version"));
        changelog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle(200);

        // A second DiscoverActivity is built; the latest dialog must still be the same one, so no
        // new changelog is shown for this version.
        Robolectric.buildActivity(DiscoverActivity.class).setup();
        assertSame(changelog, ShadowDialog.getLatestDialog());
    }
}
