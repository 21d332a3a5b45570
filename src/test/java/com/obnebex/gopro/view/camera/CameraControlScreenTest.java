package com.obnebex.gopro.view.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.Animatable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.gopro.model.CameraController;
import com.obnebex.gopro.model.camera.CameraMode;
import com.obnebex.gopro.testing.CameraDevice;
import com.obnebex.gopro.testing.CameraStandInProcess;
import com.obnebex.gopro.testing.Host;
import com.obnebex.gopro.view.activities.CameraControlActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The camera control screen's jobs (Remote tab) against the camera stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraControlScreenTest {

    private final Host host = new Host();

    private void connect(String protocol) throws Exception {
        // TODO host.connect(protocol)
        CameraStandInProcess.start(protocol);
        CameraDevice.joinCameraWifi(RuntimeEnvironment.getApplication(), camera().getString("wifiSsid"));
        CameraController controller = CameraController.createInstance(RuntimeEnvironment.getApplication());
        CameraDevice.initialize(controller);
        host.start(protocol, CameraControlActivity.class);
        host.settle(1500);
    }

    private static JSONObject camera() throws Exception {
        return CameraStandInProcess.state();
    }

    private <T extends View> T view(int id) {
        return host.activity().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            host.settle(100);
        }
    }

    @Test
    public void statusFollowsThePolls() throws Exception {
        connect("hawaii");
        assertEquals("1080 Wide, 30fps", text(R.id.tvStatusResolution));
        assertEquals(String.valueOf(camera().getInt("videosOnCard")), text(R.id.tvStatusCurrent));
        ImageView battery = view(R.id.ivBattery);
        assertEquals(3, battery.getDrawable().getLevel());
        assertEquals(View.VISIBLE, view(R.id.tvBatteryPercent).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.sd_card_error).getVisibility());
        try {
            CameraStandInProcess.control("battery 4");
            CameraStandInProcess.control("sdcard 3");
            waitFor(() -> battery.getDrawable().getLevel() == 4);
            host.settle(600);
            assertEquals(View.INVISIBLE, view(R.id.tvBatteryPercent).getVisibility());
            assertTrue(((Animatable) battery.getDrawable().getCurrent()).isRunning());
            assertEquals(View.VISIBLE, view(R.id.sd_card_error).getVisibility());
            assertEquals(View.INVISIBLE, view(R.id.tvStatusRemaining).getVisibility());
        } finally {
            CameraStandInProcess.control("battery 3");
            CameraStandInProcess.control("sdcard 0");
        }
    }
}
