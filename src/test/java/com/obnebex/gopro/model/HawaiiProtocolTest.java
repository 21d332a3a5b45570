package com.obnebex.gopro.model;

import static com.obnebex.gopro.testing.CameraDevice.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.obnebex.gopro.api.response.CameraNameSource;
import com.obnebex.gopro.api.response.StateFetcher;
import com.obnebex.gopro.api.response.StateFetcherBase;
import com.obnebex.gopro.api.CameraState;
import com.obnebex.gopro.model.camera.CameraCapability;
import com.obnebex.gopro.model.camera.CameraMessageType;
import com.obnebex.gopro.model.camera.CameraMode;
import com.obnebex.gopro.model.settings.SettingOption;
import com.obnebex.gopro.model.settings.callbacks.SettingObserver;
import com.obnebex.gopro.testing.CameraDevice;
import com.obnebex.gopro.testing.CameraStandInProcess;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * The newer (JSON) protocol against the camera stand-in: initialise and poll, the commands, and
 * connection lost and resumed.
 */
@RunWith(RobolectricTestRunner.class)
public class HawaiiProtocolTest {

    private CameraController camera;
    /**
     * Collects every message type delivered to the observer. Writes come from the controller's
     * callbacks and reads from the test thread, so both sides synchronize on the list.
     */
    private final List<CameraMessageType> events = new ArrayList<CameraMessageType>();

    @Before
    public void connect() throws Exception {
        CameraStandInProcess.start("hawaii");
        Context app = RuntimeEnvironment.getApplication();
        CameraDevice.joinCameraWifi(app, CameraStandInProcess.state().getString("wifiSsid"));
        camera = CameraController.createInstance(app);
        camera.addCameraObserver(set -> {
            synchronized (events) {
                events.addAll(set);
            }
        });
        // Initialisation must report INITIALIZATION_OK before polling starts; the polls then
        // supply mode, battery and the other status values asserted below.
        assertEquals(CameraState.INITIALIZATION_OK, CameraDevice.initialize(camera));
        camera.startPolling();
        // Waiting for any mode other than Unknown keeps every test from reading status values
        // before a poll has applied them.
        waitUntil(() -> camera.getMode() != CameraMode.Unknown);
    }

    @After
    public void disconnect() {
        camera.stopPolling();
    }

    @Test
    public void initialisesAndPollsTheStatus() throws Exception {
        JSONObject state = CameraStandInProcess.state();
        assertEquals(CameraGeneration.HAWAII, camera.getProtocol());
        assertEquals(13, camera.getCameraModel());
        assertEquals("HD4.02", camera.getShortVersion());
        assertEquals(state.getString("wifiSsid"), camera.getCameraName());
        assertTrue(camera.getFeatures().contains(CameraCapability.PROTUNE));
        assertTrue(camera.getModes().containsAll(EnumSet.of(CameraMode.Video, CameraMode.Looping, CameraMode.NightLapse)));
        assertEquals("/gp/gpMediaList", camera.getServiceUrl("media_list"));
        assertEquals(CameraMode.Video, camera.getMode());
        assertEquals(state.getInt("battery"), camera.getBatteryLevel());
        assertEquals(state.getInt("photosOnCard"), camera.getRemainingVideo());
        assertEquals(state.getInt("videosOnCard"), camera.getRemainingTime());
        assertFalse(camera.isRecording());
        assertEquals("1080 Wide, 30fps", camera.getStatusText());
        // The events list only grows, so this passes once both types have arrived at any point, in
        // either order.
        waitUntil(() -> {
            synchronized (events) {
                return events.contains(CameraMessageType.CameraReady) && events.contains(CameraMessageType.General);
            }
        });
    }

    @Test
    public void commandsChangeTheCamera() throws Exception {
        final List<String> selected = new ArrayList<String>();
        // Records each changed setting as tag=display name, so the wait below can look for 2=720.
        camera.addSettingsListener(new SettingObserver() {
            @Override
            public void onSettingChanged(String tag, SettingOption value) {
                selected.add(tag + "=" + value.getDisplayName());
            }

            @Override
            public void onSettingsListChanged(String tag, List<SettingOption> value) {
            }

            @Override
            public void onBooleanSettingChanged(String tag, boolean value) {
            }
        }, new Handler(Looper.getMainLooper()));
        assertTrue(camera.sendSettingValue(camera.getSetting("2").getSettingKey(), 10));
        assertEquals(10, CameraStandInProcess.state().getJSONObject("settings").getInt("2"));
        // The controller learns of the change only from a later poll, which must bring both the
        // new status text and the listener callback.
        waitUntil(() -> camera.getStatusText().startsWith("720 ") && selected.contains("2=720"));

        // The video count is read before recording so the stop can be checked to add exactly one
        // file.
        int videos = CameraStandInProcess.state().getInt("videosOnCard");
        assertTrue(camera.setShutter(true));
        waitUntil(() -> camera.isRecording());
        assertTrue(CameraStandInProcess.state().getBoolean("recording"));
        assertTrue(camera.setShutter(false));
        assertEquals(videos + 1, CameraStandInProcess.state().getInt("videosOnCard"));

        assertTrue(camera.selectMode(CameraMode.NightLapse));
        JSONObject state = CameraStandInProcess.state();
        assertEquals(2, state.getInt("mode"));
        assertEquals(2, state.getInt("subMode"));
        waitUntil(() -> camera.getMode() == CameraMode.NightLapse);

        assertTrue(camera.renameCamera("Stand In Cam"));
        assertEquals("Stand In Cam", CameraStandInProcess.state().getString("name"));

        assertTrue(camera.syncDateTime());
        LocalDateTime set = LocalDateTime.parse(CameraStandInProcess.state().getString("dateTime"));
        // The synced time is accepted within 30 seconds either way of local time, which leaves
        // room for the round trip.
        assertTrue(Math.abs(Duration.between(LocalDateTime.now(), set).getSeconds()) < 30);

        assertTrue(camera.deleteFile("/DCIM/100GOPRO/GOPR0001.JPG"));
        assertFalse(CameraStandInProcess.state().getJSONObject("files").has("/DCIM/100GOPRO/GOPR0001.JPG"));

        assertTrue(camera.sendPowerCommand(false));
        assertFalse(CameraStandInProcess.state().getBoolean("powered"));
        // wake-on-LAN: a magic packet for the camera's MAC (the connected BSSID)
        assertTrue(camera.sendPowerCommand(true));
        // Power-on is awaited, whereas power-off was checked as soon as the call returned.
        waitUntil(() -> CameraStandInProcess.state().getBoolean("powered"));
    }

    @Test
    public void setsTheWifiNameAndPassword() throws Exception {
        assertTrue(camera.setWifiCredentials("CAM-NEW", "password2"));
        JSONObject state = CameraStandInProcess.state();
        assertEquals("CAM-NEW", state.getString("wifiSsid"));
        assertEquals("password2", state.getString("wifiPassword"));
        camera.stopPolling();
        CameraStandInProcess.stop();
    }

    @Test
    public void connectionLostAndResumed() throws Exception {
        final List<String> actions = new ArrayList<String>();
        // The receiver uses the watchdog's own filter, so it hears the lost and resumed
        // broadcasts.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        }, ConnectionWatchDog.createIntentFilter());

        CameraStandInProcess.control("offline");
        waitUntil(() -> actions.contains(ConnectionWatchDog.ACTION_CONNECTION_LOST));
        CameraStandInProcess.control("online");
        waitUntil(() -> actions.contains(ConnectionWatchDog.ACTION_CONNECTION_RESUMED));
    }

    @Test
    public void statusWithEmptySettingsStillAppliesTheStatus() throws Exception {
        CameraController other = CameraController.createInstance(RuntimeEnvironment.getApplication());
        // parseStatus is private in StateFetcherBase, so it is looked up by reflection with its
        // exact parameter types.
        Method parseStatus = StateFetcherBase.class.getDeclaredMethod("parseStatus", JSONObject.class, EnumSet.class, CameraNameSource.class);
        parseStatus.setAccessible(true);
        // An empty settings object next to one status entry; its value 1 must still reach
        // getBatteryLevel.
        JSONObject status = new JSONObject("{\"settings\": {}, \"status\": {\"2\": 1}}");
        CameraNameSource name = () -> "GP-EMPTY";
        // parseStatus returns true, and the effect lands on a separate, unconnected controller, so
        // the polled one is not touched.
        assertTrue((Boolean) parseStatus.invoke(new StateFetcher(other), status, EnumSet.noneOf(CameraMessageType.class), name));
        assertEquals(1, other.getBatteryLevel());
    }
}
