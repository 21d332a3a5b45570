package com.obnebex.gopro.model;

import static com.obnebex.gopro.testing.CameraDevice.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obnebex.gopro.api.CameraState;
import com.obnebex.gopro.model.camera.CameraCapability;
import com.obnebex.gopro.model.camera.CameraMessageType;
import com.obnebex.gopro.model.camera.CameraMode;
import com.obnebex.gopro.testing.CameraDevice;
import com.obnebex.gopro.testing.CameraStandInProcess;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * The older (binary) protocol against the camera stand-in: initialise and poll, the commands, and
 * connection lost and resumed.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyProtocolTest {

    private CameraController camera;
    private final List<CameraMessageType> events = new ArrayList<CameraMessageType>();

    @Before
    public void connect() throws Exception {
        CameraStandInProcess.start("legacy");
        Context app = RuntimeEnvironment.getApplication();
        CameraDevice.joinCameraWifi(app, CameraStandInProcess.state().getString("wifiSsid"));
        camera = CameraController.createInstance(app);
        camera.addCameraObserver(set -> {
            synchronized (events) {
                events.addAll(set);
            }
        });
        assertEquals(CameraState.INITIALIZATION_OK, CameraDevice.initialize(camera));
        camera.startPolling();
        waitUntil(() -> camera.getCameraModel() == 11 && camera.getMode() != CameraMode.Unknown);
    }

    @After
    public void disconnect() {
        camera.stopPolling();
    }

    @Test
    public void initialisesAndPollsTheStatus() throws Exception {
        JSONObject state = CameraStandInProcess.state();
        assertEquals(CameraGeneration.LEGACY, camera.getProtocol());
        assertTrue(camera.isHero());
        assertEquals(state.getString("name"), camera.getCameraName());
        assertEquals("HD3.11", camera.getShortVersion());
        // Both PROTUNE and HAS_LTP must be present; HAS_LTP is the flag that makes the live-stream
        // factory choose UDP.
        assertTrue(camera.getFeatures().containsAll(EnumSet.of(CameraCapability.PROTUNE, CameraCapability.HAS_LTP)));
        assertEquals(CameraMode.Video, camera.getMode());
        assertEquals(state.getInt("battery"), camera.getBatteryLevel());
        // photos on card, videos on card
        assertEquals(state.getInt("photosOnCard"), camera.getRemainingVideo());
        assertEquals(state.getInt("videosOnCard"), camera.getRemainingTime());
        assertFalse(camera.isRecording());
        // the settings tree comes from the raw files; the values from the status
        assertEquals("1080p Wide, 30fps", camera.getStatusText());
        waitUntil(() -> {
            synchronized (events) {
                return events.contains(CameraMessageType.CameraReady) && events.contains(CameraMessageType.General);
            }
        });
    }

    @Test
    public void commandsChangeTheCamera() throws Exception {
        assertTrue(camera.sendSettingValue("2", 5));
        assertEquals(5, CameraStandInProcess.state().getJSONObject("settings").getInt("VV"));

        // Read before recording so the stop can be checked to add exactly one video.
        int videos = CameraStandInProcess.state().getInt("videosOnCard");
        assertTrue(camera.setShutter(true));
        waitUntil(() -> camera.isRecording());
        assertTrue(CameraStandInProcess.state().getBoolean("recording"));
        assertTrue(camera.setShutter(false));
        assertEquals(videos + 1, CameraStandInProcess.state().getInt("videosOnCard"));

        assertTrue(camera.selectMode(CameraMode.Photo));
        assertEquals(1, CameraStandInProcess.state().getInt("mode"));
        waitUntil(() -> camera.getMode() == CameraMode.Photo);

        assertTrue(camera.renameCamera("Stand In Cam"));
        assertEquals("Stand In Cam", CameraStandInProcess.state().getString("name"));

        assertTrue(camera.syncDateTime());
        LocalDateTime set = LocalDateTime.parse(CameraStandInProcess.state().getString("dateTime"));
        // The synced time must be within 30 seconds of local time, either way.
        assertTrue(Math.abs(Duration.between(LocalDateTime.now(), set).getSeconds()) < 30);

        assertTrue(camera.deleteFile("/DCIM/100GOPRO/GOPR0001.JPG"));
        assertFalse(CameraStandInProcess.state().getJSONObject("files").has("/DCIM/100GOPRO/GOPR0001.JPG"));

        assertTrue(camera.sendPowerCommand(false));
        assertFalse(CameraStandInProcess.state().getBoolean("powered"));
        assertTrue(camera.sendPowerCommand(true));
        assertTrue(CameraStandInProcess.state().getBoolean("powered"));
    }

    @Test
    public void setsTheWifiNameAndPassword() throws Exception {
        assertTrue(camera.setWifiCredentials("CAM-NEW", "password2"));
        JSONObject state = CameraStandInProcess.state();
        assertEquals("CAM-NEW", state.getString("wifiSsid"));
        assertEquals("password2", state.getString("wifiPassword"));
        // the camera restarts with them: the next test gets a new one
        camera.stopPolling();
        CameraStandInProcess.stop();
    }

    @Test
    public void connectionLostAndResumed() throws Exception {
        final List<String> actions = new ArrayList<String>();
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
    public void batteryChangeIsStoredWhileReadinessStays() throws Exception {
        // Only the battery changes while readiness stays the same, yet each new value, 1 and then
        // 3, must still be stored and read back through getBacPacBatteryLevel.
        CameraStandInProcess.control("battery 1");
        waitUntil(() -> camera.getBacPacBatteryLevel() == 1);
        CameraStandInProcess.control("battery 3");
        waitUntil(() -> camera.getBacPacBatteryLevel() == 3);
    }

    @Test
    public void firmwareOfFewerThanFourPartsGivesNoVersion() {
        // A fresh controller that never connected, so only setFirmwareVersion feeds it.
        CameraController other = CameraController.createInstance(RuntimeEnvironment.getApplication());
        other.setFirmwareVersion("HD2.08");
        assertEquals("HD2.08", other.getFirmwareRaw());
        // HD2.08 has fewer than four parts, so the raw text is kept but neither a parsed version
        // nor a short version is produced.
        assertNull(other.getFirmwareVersion());
        assertNull(other.getShortVersion());
    }
}
