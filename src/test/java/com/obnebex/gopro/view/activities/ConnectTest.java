package com.obnebex.gopro.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obnebex.gopro.connection.CameraPrefs;
import com.obnebex.gopro.model.CameraController;
import com.obnebex.gopro.testing.CameraStandInProcess;
import com.obnebex.gopro.testing.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job "connect": tapping the camera on the discovery screen joins its network with the password
 * the user gives, the camera initialises against the stand-in, the camera control screen opens and
 * the camera is remembered.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    @Test
    public void tapJoinsInitialisesAndOpensCameraControl() throws Exception {
        Host host = new Host();
        host.connect("hawaii");

        CameraController camera = CameraController.getInstance();
        assertTrue(camera.getCameraModel() >= 12);
        assertEquals(camera.getCameraModel(), CameraPrefs.getCameraSetting(CameraStandInProcess.MAC));
        assertTrue(CameraPrefs.matchesPref(CameraStandInProcess.MAC, CameraStandInProcess.state().getString("wifiSsid")));
    }
}
