/*
 * Drives TroubleShootingActivity through the Host rule: the camera-generation buttons on the
 * intro, the continue button that pages through the info pages and then opens the camera list, and
 * the steps after it. The second test keeps the list adapter from before a rotation and sends a
 * connection broadcast, to check that only the recreated screen reacts to it. The third test runs
 * the whole wizard against CameraStandInProcess. Its JSON state supplies the camera's SSID and
 * password and later shows the pairing and rename results. The Wi-Fi scan results are replaced, so
 * that the list can tell the camera from an unrelated "home" network.
 */
package com.obnebex.gopro.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.common.data.wifi.ConnectionState;
import com.obnebex.gopro.connection.CameraPrefs;
import com.obnebex.gopro.connection.ConnectionTarget;
import com.obnebex.gopro.connection.ConnectionType;
import com.obnebex.gopro.testing.CameraStandInProcess;
import com.obnebex.gopro.testing.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

/**
 * The troubleshooting wizard: the intro with the info pages of the chosen camera generation, then
 * the camera list (with "show all"), PIN pairing and the new Wi-Fi name that the camera is found
 * and connected under.
 */
@RunWith(RobolectricTestRunner.class)
public class TroubleShootingActivityTest {

    /**
     * A new Host for each test, which starts the activity and settles its queued work.
     */
    @Rule
    public final Host host = new Host();

    @Test
    public void introShowsTheInfoPagesOfTheChosenGenerationThenTheList() throws Exception {
        host.start("none", TroubleShootingActivity.class);
        // The Hero3 button fills the pager with that generation's info pages, two of them.
        host.activity().findViewById(R.id.btnHero3).performClick();

        ViewPager pages = (ViewPager) host.activity().findViewById(R.id.vpTroubleshooting);
        assertEquals(2, pages.getAdapter().getCount());
        // The first continue only turns to page 1; the second, on the last page, leaves the pager
        // for the camera list.
        host.activity().findViewById(R.id.btnContinue).performClick();
        assertEquals(1, pages.getCurrentItem());
        host.activity().findViewById(R.id.btnContinue).performClick();
        host.settle(200);
        assertTrue(host.activity().findViewById(R.id.lvCameras) != null);
    }

    @Test
    public void aRecreatedListLeavesItsOldListToItself() throws Exception {
        host.start("none", TroubleShootingActivity.class);
        host.activity().findViewById(R.id.btnHero3).performClick();
        host.activity().findViewById(R.id.btnContinue).performClick();
        host.activity().findViewById(R.id.btnContinue).performClick();
        host.settle(200);
        // The adapter of the first list is kept so the test can still reach it after the screen is
        // recreated.
        ArrayAdapter old = (ArrayAdapter) ((ListView) host.activity().findViewById(R.id.lvCameras)).getAdapter();
        ConnectionTarget camera = new ConnectionTarget(ConnectionType.Wifi, "GP-OLD", "d4:d9:19:00:00:01");
        // The target added to the old list starts Disconnected.
        old.add(camera);
        // Rotating recreates the activity, which builds a new list and a new adapter.
        host.rotate("land");
        Intent state = new Intent("com.obnebex.gopro.CONNECTION_STATE_CHANGED");
        state.putExtra("extra_ssid", "GP-OLD");
        state.putExtra("camera_network_state", ConnectionState.Connected);
        // The broadcast names GP-OLD as connected, the SSID of the target in the old list.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(state);
        host.settle(100);
        // The target stays Disconnected, so the broadcast is not applied to the list of the
        // destroyed screen.
        assertEquals(ConnectionState.Disconnected, camera.getState());
    }

    @Test
    public void listPinAndNewNameLeadToTheRenamedCamera() throws Exception {
        host.start("hawaii-new", TroubleShootingActivity.class);
        JSONObject camera = CameraStandInProcess.state();
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // The scan list becomes "home" followed by the first result that was there before, which
        // the list below shows as the camera's SSID.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("home", "00:11:22:33:44:55", "[WPA2-PSK]", -30, 2412),
                wifi.getScanResults().get(0)));
        host.activity().findViewById(R.id.btnHero4).performClick();
        // On the Hero4 path three presses of continue reach the list, against two for Hero3.
        for (int page = 0; page < 3; page++) {
            host.activity().findViewById(R.id.btnContinue).performClick();
        }

        // the list: the camera, then after 5 s "show all", which lists every network
        host.settle(5500);
        ListView list = (ListView) host.activity().findViewById(R.id.lvCameras);
        // Before "show all" the list has the camera and a "DUMMY" entry; names() reads each
        // target's address, which holds the SSID shown.
        assertEquals(Arrays.asList(camera.getString("wifiSsid"), "DUMMY"), names(list.getAdapter()));
        // Clicking position 1, the "DUMMY" entry, is the "show all" action; the list then shows
        // every scanned network, here also "home".
        list.performItemClick(null, 1, 1);
        assertEquals(Arrays.asList(camera.getString("wifiSsid"), "home"), names(list.getAdapter()));
        // Position 0 is the camera, and picking it starts the connection.
        list.performItemClick(null, 0, 0);
        boolean pin = false;
        // Polls for at most 200 rounds of 100 ms, about 20 s, answering the password prompt with
        // the camera's password each round until the PIN field appears.
        for (int t = 0; t < 200 && !pin; t++) {
            host.settle(100);
            host.answerPassword(camera.getString("wifiPassword"));
            pin = host.activity().findViewById(R.id.etTroubleShootingPin) != null;
        }
        assertTrue(pin);

        // the PIN: a wrong one brings the step again, flagged red, with vibration; then the right one
        ((TextView) host.activity().findViewById(R.id.etTroubleShootingPin)).setText("000000");
        // "000000" is a wrong PIN, so pairing fails.
        host.activity().findViewById(R.id.btnPair).performClick();
        host.settle(3000);
        // The field is looked up again because the failed step is shown anew; its background is
        // the error drawable, the vibrator ran for 300 ms, and the camera is not paired.
        TextView pinField = (TextView) host.activity().findViewById(R.id.etTroubleShootingPin);
        assertEquals(R.drawable.et_background_error, shadowOf(pinField.getBackground()).getCreatedFromResId());
        assertEquals(300, shadowOf((Vibrator) host.activity().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertFalse(CameraStandInProcess.state().getBoolean("paired"));
        // CameraStandInProcess.PIN is the PIN the camera accepts.
        pinField.setText(CameraStandInProcess.PIN);
        host.activity().findViewById(R.id.btnPair).performClick();
        host.settle(3000);

        // the new name: refused while too short, then sent, remembered, and found under it
        TextView name = (TextView) host.activity().findViewById(R.id.etTroubleShootingName);
        TextView password = (TextView) host.activity().findViewById(R.id.etTroubleShootingPassword);
        // "cam" is too short: after the press the camera keeps its old SSID and the name field
        // stays enabled for another try.
        name.setText("cam");
        password.setText("newpass99");
        host.activity().findViewById(R.id.btnRename).performClick();
        host.settle(1000);
        assertEquals(camera.getString("wifiSsid"), CameraStandInProcess.state().getString("wifiSsid"));
        assertTrue(name.isEnabled());

        // "MyCamera1" is accepted; the wait ends once CameraControlActivity is in front.
        name.setText("MyCamera1");
        host.activity().findViewById(R.id.btnRename).performClick();
        host.settleUntil(CameraControlActivity.class, "not asked");
        // The camera now has the new SSID and password, CameraPrefs links its MAC to the new name,
        // and it stays paired.
        assertEquals("MyCamera1", CameraStandInProcess.state().getString("wifiSsid"));
        assertEquals("newpass99", CameraStandInProcess.state().getString("wifiPassword"));
        assertTrue(CameraPrefs.matchesPref(CameraStandInProcess.MAC, "MyCamera1"));
        assertTrue(CameraStandInProcess.state().getBoolean("paired"));
    }

    /**
     * Collects each item's address, in list order, so whole lists can be compared against expected
     * SSIDs.
     */
    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((ConnectionTarget) adapter.getItem(i)).getAddress());
        }
        return names;
    }
}
