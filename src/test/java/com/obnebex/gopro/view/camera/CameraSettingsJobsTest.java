package com.obnebex.gopro.view.camera;

import static com.obnebex.gopro.testing.CameraDevice.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;

import com.obnebex.gopro.c.a.api.CameraState;
import com.obnebex.gopro.model.CameraController;
import com.obnebex.gopro.model.camera.CameraMode;
import com.obnebex.gopro.testing.CameraDevice;
import com.obnebex.gopro.testing.CameraStandInProcess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The remote's mode button and the camera settings screen against the camera stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsJobsTest {

    private CameraController camera;
    private Activity activity;

    @Before
    public void connect() throws Exception {
        CameraStandInProcess.start("hawaii");
        Context app = RuntimeEnvironment.getApplication();
        CameraDevice.joinCameraWifi(app, CameraStandInProcess.state().getString("wifiSsid"));
        camera = CameraController.createInstance(app);
        assertEquals(CameraState.INITIALIZATION_OK, CameraDevice.initialize(camera));
        camera.startPolling();
        waitUntil(() -> camera.getMode() != CameraMode.Unknown);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void disconnect() {
        camera.stopPolling();
    }

    @Test
    public void modeSelectionSwitchesTheCamera() throws Exception {
        ModeSelectionDialog dialog = ModeSelectionDialog.newInstance();
        dialog.show(activity.getFragmentManager(), "mode_selection");
        activity.getFragmentManager().executePendingTransactions();
        ListView list = ((android.support.v7.app.AlertDialog) dialog.getDialog()).getListView();
        int burst = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == CameraMode.Burst) burst = i;
        }
        list.performItemClick(list.getAdapter().getView(burst, null, list), burst, burst);
        waitUntil(() -> CameraStandInProcess.state().getInt("mode") == 2);
    }

    @Test
    public void settingsButtonsReachTheCamera() throws Exception {
        CameraSettingsFragment fragment = new CameraSettingsFragment();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        int files = CameraStandInProcess.state().getJSONObject("files").length();
        fragment.onPreferenceClick(fragment.findPreference("GPCAMERA_DELETE_LAST_FILE_ID"));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> CameraStandInProcess.state().getJSONObject("files").length() == files - 1);

        fragment.onPreferenceChange(fragment.findPreference("GPCAMERA_LOCATE_ID"), true);
        waitUntil(() -> CameraStandInProcess.state().getBoolean("locating"));
    }
}
