package com.obnebex.gopro.view.activities.download;

import static com.obnebex.gopro.testing.CameraDevice.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.common.media2.FileUtils;
import com.obnebex.gopro.media.gateway.DefaultMediaGateway;
import com.obnebex.gopro.model.media.CameraMediaItem;
import com.obnebex.gopro.model.media.VideoMediaItem;
import com.obnebex.gopro.testing.CameraStandInProcess;
import com.obnebex.gopro.testing.Host;
import com.obnebex.gopro.view.activities.browse.VideoPlayerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/**
 * Issue "download": one item from its viewer, several from the Browse tab's action mode through the
 * service's queue and its notification, the download manager screen, and the storage location.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

    private final Host host = new Host();

    @After
    public void fullSpeed() throws Exception {
        CameraStandInProcess.control("rate 0");
    }

    @Test
    public void videoFromItsViewer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        connect();
        openFromBrowseTab("GOPR0002.MP4");
        assertTrue(host.activity() instanceof VideoPlayerActivity);
        shadowOf(host.activity()).clickMenuItem(R.id.action_download);
        host.settle(500);
        VideoDownloadActivity screen = (VideoDownloadActivity) host.activity();
        Button lowRes = (Button) screen.findViewById(R.id.downloader_button_lo_res);
        Button hiRes = (Button) screen.findViewById(R.id.downloader_button_hi_res);
        assertTrue(lowRes.isEnabled() && hiRes.isEnabled());

        // unpaid: full resolution offers the upgrade and nothing starts
        hiRes.performClick();
        host.settle(200);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.downloader_control_container).getVisibility());
        ShadowDialog.getLatestDialog().dismiss();

        // the low-res copy over a slow link: progress, remaining time and the notification with cancel
        CameraStandInProcess.control("rate 24000");
        lowRes.performClick();
        host.settle(1500);
        ProgressBar progress = (ProgressBar) screen.findViewById(R.id.downloader_progress);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.downloader_progress_container).getVisibility());
        assertTrue(progress.getProgress() > 0 && progress.getProgress() < progress.getMax());
        String left = screen.getString(R.string.hint_downloader_remaining, "");
        String status = ((TextView) screen.findViewById(R.id.downloader_progress_status)).getText().toString();
        assertTrue(status, status.endsWith(left) && status.length() > left.length());
        Notification note = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(9);
        assertEquals(screen.getString(R.string.notification_text_cancel_download), note.actions[0].title.toString());

        waitUntil(() -> {
            host.settle(100);
            return screen.findViewById(R.id.downloader_text_share).getVisibility() == View.VISIBLE;
        });
        VideoMediaItem record = VideoMediaItem.listAll(VideoMediaItem.class).get(0);
        assertFalse(record.isFullResPersisted());
        File file = new File(record.getStorageLocation() + DefaultMediaGateway.getStorageFolder(record), "GOPR0002.MP4");
        assertEquals(record.getLowResFileSize(), file.length());
        assertEquals(file, FileUtils.getStorageFile(app, "/GoPro CamSuite/GoPro Videos", "GOPR0002.MP4"));
    }

    // TEMP until Host.connect
    private void connect() throws Exception {
        host.start("hawaii", com.obnebex.gopro.view.activities.DiscoverActivity.class);
        Context app = RuntimeEnvironment.getApplication();
        com.obnebex.gopro.testing.CameraDevice.joinCameraWifi(app, CameraStandInProcess.state().getString("wifiSsid"));
        com.obnebex.gopro.model.CameraController camera = com.obnebex.gopro.model.CameraController.createInstance(app);
        com.obnebex.gopro.testing.CameraDevice.initialize(camera);
        host.activity().startActivity(new android.content.Intent(host.activity(), com.obnebex.gopro.view.activities.CameraControlActivity.class));
        host.settle(1000);
    }

    /** Taps the item of this name on the camera screen's Browse tab. */
    private void openFromBrowseTab(String name) throws Exception {
        GridView grid = browseGrid();
        for (int i = 0; i < grid.getCount(); i++) {
            if (name.equals(((CameraMediaItem) grid.getItemAtPosition(i)).getFileName())) {
                grid.performItemClick(null, i, i);
                host.settle(500);
                return;
            }
        }
        throw new AssertionError(name + " not on the Browse tab");
    }

    private GridView browseGrid() throws Exception {
        Activity activity = host.activity();
        clickText(activity.getWindow().getDecorView(), "Browse");
        host.settle(500);
        GridView grid = (GridView) activity.findViewById(R.id.media_grid);
        waitUntil(() -> {
            host.settle(100);
            return grid.getCount() > 0;
        });
        return grid;
    }

    private static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v.performClick();
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (clickText(((android.view.ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
