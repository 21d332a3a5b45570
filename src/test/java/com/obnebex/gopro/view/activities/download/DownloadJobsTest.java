/*
 * Covers downloads in three tests. The first downloads one video from its viewer. Without a
 * purchase, full resolution only offers the upgrade. A slowed low-res copy shows progress,
 * remaining time and a notification. Back or the notification's cancel deletes the partial file,
 * and a completed copy leaves a low-res record and lets go of the service. The second queues three
 * items from the Browse tab after buying, follows them in the notification and the download list,
 * cancels two and opens the one that finished. The third checks that the album download screen
 * closes itself without its extras. The @After method sets the transfer rate back to 0.
 */
package com.obnebex.gopro.view.activities.download;

import static com.obnebex.gopro.testing.CameraDevice.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ActionMode;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.common.media.FileUtils;
import com.obnebex.gopro.licensing.LicenseManager;
import com.obnebex.gopro.licensing.Product;
import com.obnebex.gopro.media.gateway.DefaultMediaGateway;
import com.obnebex.gopro.model.media.CameraMediaItem;
import com.obnebex.gopro.model.media.MultishotMediaItem;
import com.obnebex.gopro.model.media.VideoMediaItem;
import com.obnebex.gopro.testing.CameraStandInProcess;
import com.obnebex.gopro.testing.Host;
import com.obnebex.gopro.view.activities.browse.VideoPlayerActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.billing.BillingStandInService;

import java.io.File;
import java.util.List;

/**
 * Issue "download": one item from its viewer, several from the Browse tab's action mode through the
 * service's queue and its notification, the download manager screen, and the storage location.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

    @Rule
    public final Host host = new Host();

    /**
     * The rate set through CameraStandInProcess.control is not reset by anything else in this
     * class. Resetting it here keeps a test that fails midway from leaving the next one throttled.
     */
    @After
    public void fullSpeed() throws Exception {
        CameraStandInProcess.control("rate 0");
    }

    @Test
    public void videoFromItsViewer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        host.connect("hawaii");
        // No purchase is made in this test, which is why full resolution prompts for the upgrade
        // further down.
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
        // The size buttons' container stays visible, showing that no download started.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.downloader_control_container).getVisibility());
        ShadowDialog.getLatestDialog().dismiss();

        // the low-res copy over a slow link: progress, remaining time and the notification with cancel
        CameraStandInProcess.control("rate 24000");
        lowRes.performClick();
        host.settle(1500);
        ProgressBar progress = (ProgressBar) screen.findViewById(R.id.downloader_progress);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.downloader_progress_container).getVisibility());
        // Progress strictly between 0 and the maximum shows the download is in progress, neither
        // unstarted nor done.
        assertTrue(progress.getProgress() > 0 && progress.getProgress() < progress.getMax());
        // Formatting the remaining-time string with an empty argument gives its fixed text. The
        // status must end with that text and be longer than it, so a time value comes first.
        String left = screen.getString(R.string.hint_downloader_remaining, "");
        String status = ((TextView) screen.findViewById(R.id.downloader_progress_status)).getText().toString();
        assertTrue(status, status.endsWith(left) && status.length() > left.length());
        Notification note = notification(app);
        // The notification's first action is the cancel.
        assertEquals(screen.getString(R.string.notification_text_cancel_download), note.actions[0].title.toString());
        // The partial file already exists on the phone while the download runs; cancelling must
        // remove it.
        File file = new File(FileUtils.createFilePath(app, "GOPR0002.MP4", "/GoPro CamSuite/GoPro Videos", false));
        assertTrue(file.exists());

        // back cancels: the partial file goes, the sizes are offered again
        screen.onBackPressed();
        host.settle(1000);
        // Back keeps the same screen open (same instance) and deletes the partial file.
        assertTrue(host.activity() == screen && !file.exists());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.downloader_control_container).getVisibility());

        // so does the notification's cancel action
        lowRes.performClick();
        host.settle(1500);
        assertTrue(file.exists());
        // Sending the action's PendingIntent is the same path as a user tapping cancel. Afterwards
        // the notification is gone (null at 280).
        notification(app).actions[0].actionIntent.send();
        host.settle(1000);
        assertTrue(!file.exists() && screen.findViewById(R.id.downloader_control_container).getVisibility() == View.VISIBLE);
        assertEquals(null, notification(app));

        CameraStandInProcess.control("rate 0");
        // as the system does, unbinding tells the connection nothing
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        // With the rate at 0, this copy runs to completion, and the test waits for the share text
        // to appear.
        lowRes.performClick();
        waitUntil(() -> {
            host.settle(100);
            return screen.findViewById(R.id.downloader_text_share).getVisibility() == View.VISIBLE;
        });
        // The record holds the low-res copy only: full resolution is not persisted, and the file's
        // length equals the record's low-res size.
        VideoMediaItem record = VideoMediaItem.listAll(VideoMediaItem.class).get(0);
        assertFalse(record.isFullResPersisted());
        assertEquals(record.getLowResFileSize(), file.length());
        // The storage location concatenated with the gateway folder resolves to the same file that
        // createFilePath gave.
        assertEquals(file, new File(record.getStorageLocation() + DefaultMediaGateway.getStorageFolder(record), "GOPR0002.MP4"));

        // the queue is empty: the screen lets go of the service, which may stop
        Object manager = ReflectionHelpers.getField(screen, "downloader");
        // Because unbinding no longer reports a disconnect, only the screen itself can clear the
        // downloader's service field. The loop waits until it does.
        waitUntil(() -> ReflectionHelpers.getField(manager, "service") == null);
    }

    @Test
    public void severalFromTheBrowseTabQueueInTheServiceAndTheDownloadList() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        host.connect("hawaii");
        // unpaid: the action mode's download offers the upgrade
        GridView grid = browseGrid();
        check(grid, "GOPR0001.JPG");
        downloadAction(grid);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        ((ActionMode) ReflectionHelpers.getField(grid, "mChoiceActionMode")).finish();
        host.settle(200);

        BillingStandInService.setPurchased(Product.ProPack.getSku());
        LicenseManager.getInstance().disconnect(app);
        LicenseManager.getInstance().bindBillingService(app);
        // Throttled so all three items are still queued when the notification and the list are
        // read.
        CameraStandInProcess.control("rate 40000");
        check(grid, "GOPR0002.MP4", "GOPR0003.MP4", "GOPR0001.JPG");
        downloadAction(grid);
        host.settle(1000);
        // The notification's number equals the queued count, 3.
        assertEquals(3, notification(app).number);

        // the notification opens the download list: one downloading, two waiting
        notification(app).contentIntent.send();
        host.settle(1500);
        DownloadManagerActivity list = (DownloadManagerActivity) host.activity();
        ListView rows = (ListView) list.findViewById(R.id.download_list);
        assertEquals(3, rows.getCount());
        // Rows are found by name because this test does not assume the order of the two videos.
        // The photo must be waiting either way.
        int photo = row(rows, "GOPR0001.JPG");
        assertEquals(list.getString(R.string.hint_downloader_waiting), rowStatus(rows, photo));
        int current0 = row(rows, "GOPR0003.MP4");
        int last0 = row(rows, "GOPR0002.MP4");
        // If GOPR0003.MP4 is not the one downloading, the roles swap, so current is whichever
        // video shows downloading and last is the other.
        boolean swap = !list.getString(R.string.hint_downloader_downloading).equals(rowStatus(rows, current0));
        int current = swap ? last0 : current0;
        int last = swap ? current0 : last0;
        assertEquals(list.getString(R.string.hint_downloader_downloading), rowStatus(rows, current));
        assertEquals(list.getString(R.string.hint_downloader_waiting), rowStatus(rows, last));

        // cancel a waiting row, then the one downloading: the queue goes on with the rest
        rows.getChildAt(photo).findViewById(R.id.download_cancel_button).performClick();
        host.settle(500);
        rows.getChildAt(current).findViewById(R.id.download_cancel_button).performClick();
        CameraStandInProcess.control("rate 0");
        // Copied into a final local so the lambda can read it.
        int finished = last;
        waitUntil(() -> {
            host.settle(100);
            return list.getString(R.string.hint_downloader_finished).equals(rowStatus(rows, finished));
        });
        // Both cancelled rows read aborted, and neither has a file on the phone.
        assertEquals(list.getString(R.string.hint_downloader_aborted), rowStatus(rows, current));
        assertEquals(list.getString(R.string.hint_downloader_aborted), rowStatus(rows, photo));
        assertFalse(localFile(app, (CameraMediaItem) rows.getItemAtPosition(current)).exists());
        assertFalse(localFile(app, (CameraMediaItem) rows.getItemAtPosition(photo)).exists());
        List<VideoMediaItem> records = VideoMediaItem.listAll(VideoMediaItem.class);
        // A single video record remains. Downloads queued from the action mode after the purchase
        // keep full resolution, and the file's length is the high-res size.
        assertEquals(1, records.size());
        assertTrue(records.get(0).isFullResPersisted());
        assertEquals(records.get(0).getHighResFileSize(), localFile(app, records.get(0)).length());

        // a finished row opens the item in its local viewer
        rows.performItemClick(rows.getChildAt(last), last, last);
        host.settle(500);
        assertTrue(host.activity() instanceof VideoPlayerActivity);
        assertTrue(host.activity().getIntent().getBooleanExtra("extra-is-local", false));
    }

    @Test
    public void albumScreenWithoutItsItemsCloses() throws Exception {
        CameraStandInProcess.start("hawaii"); // fullSpeed() speaks to it
        // opened without extras, or with the album but not its current photo
        assertTrue(Robolectric.buildActivity(MultishotDownloadActivity.class).create().get().isFinishing());
        // An album item alone, without its current photo, also makes the screen finish.
        Intent album = new Intent(RuntimeEnvironment.getApplication(), MultishotDownloadActivity.class)
                .putExtra("extra-media-item", new MultishotMediaItem());
        assertTrue(Robolectric.buildActivity(MultishotDownloadActivity.class, album).create().get().isFinishing());
    }

    /**
     * Builds the expected path from the item's name and the gateway's folder. The tests only check
     * whether the file exists, so the path is needed even when the file is gone.
     */
    private static File localFile(Context app, CameraMediaItem item) {
        return new File(FileUtils.createFilePath(app, item.getFileName(), DefaultMediaGateway.getStorageFolder(item), false));
    }

    /**
     * Fails with the missing name rather than returning -1, so a later getChildAt never receives a
     * bad index.
     */
    private static int row(ListView rows, String name) {
        for (int i = 0; i < rows.getCount(); i++) {
            if (name.equals(((CameraMediaItem) rows.getItemAtPosition(i)).getFileName())) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /**
     * getChildAt indexes visible children, which match adapter positions here only because all
     * three rows fit, unscrolled.
     */
    private static String rowStatus(ListView rows, int position) {
        return ((TextView) rows.getChildAt(position).findViewById(R.id.download_status)).getText().toString();
    }

    /** Checks the Browse tab's items of these names, which starts its action mode. */
    private void check(GridView grid, String... names) throws Exception {
        for (String name : names) {
            for (int i = 0; i < grid.getCount(); i++) {
                if (name.equals(((CameraMediaItem) grid.getItemAtPosition(i)).getFileName())) {
                    grid.setItemChecked(i, true);
                }
            }
        }
        host.settle(200);
    }

    /** The action mode's download item. */
    private void downloadAction(GridView grid) throws Exception {
        ActionMode mode = ReflectionHelpers.getField(grid, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(R.id.action_download, 0);
        host.settle(300);
    }

    private static Notification notification(Context app) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(9);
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

    /**
     * Waits until the grid has items, because the Browse tab fills asynchronously after its tab is
     * clicked.
     */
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

    /**
     * The same depth-first search as in LocalGalleryTest: a click that returns false lets the
     * parent keep looking at its remaining children.
     */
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
