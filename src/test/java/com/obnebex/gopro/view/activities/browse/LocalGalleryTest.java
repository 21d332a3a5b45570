/*
 * Drives the app end to end under Robolectric to check the local gallery. The Host rule connects
 * with the "hawaii" protocol and marks the pro pack as bought. The test then downloads a photo, a
 * video and a burst from the Browse tab's action mode and deletes the video's file behind the
 * app's back. The gallery, opened from the discovery screen's menu, must list only the records
 * whose file still exists. It filters by photos and back, deletes the burst through the action
 * mode, and opens the remaining photo, whose share intent must carry the photo's own file.
 */
package com.obnebex.gopro.view.activities.browse;

import static com.obnebex.gopro.testing.CameraDevice.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.common.media.FileUtils;
import com.obnebex.gopro.licensing.LicenseManager;
import com.obnebex.gopro.licensing.Product;
import com.obnebex.gopro.media.gateway.DefaultMediaGateway;
import com.obnebex.gopro.media.gateway.MediaType;
import com.obnebex.gopro.model.media.CameraMediaItem;
import com.obnebex.gopro.model.media.MultishotMediaItem;
import com.obnebex.gopro.model.media.PhotoMediaItem;
import com.obnebex.gopro.model.media.VideoMediaItem;
import com.obnebex.gopro.testing.Host;
import com.obnebex.gopro.view.activities.DiscoverActivity;
import com.obnebex.gopro.view.adapter.CameraBrowseAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import standin.billing.BillingStandInService;

/**
 * Issue "local gallery": the media downloaded from the camera stand-in, listed by day from their
 * records (a record whose file is gone is dropped), filtered, a selection deleted, a photo opened
 * as a local item and shared from its file.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalGalleryTest {

    /**
     * The rule supplies everything the steps use: the connection (connect, start), the current
     * activity (activity) and time for queued work to run (settle).
     */
    @Rule
    public final Host host = new Host();

    @Test
    public void listsFiltersDeletesAndOpensTheDownloads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        host.connect("hawaii");
        // The purchase is recorded before the license manager rebinds, so the rebind sees it.
        // Without it the download action offers the upgrade instead, as DownloadJobsTest checks.
        BillingStandInService.setPurchased(Product.ProPack.getSku());
        LicenseManager.getInstance().disconnect(app);
        LicenseManager.getInstance().bindBillingService(app);
        GridView browse = grid("Browse");
        // Checks the photo, the video and, through null, a burst. Checking an item starts the
        // grid's action mode, so the field read next is set.
        check(browse, "GOPR0004.JPG", "GOPR0002.MP4", null);
        // GridView keeps its choice action mode in a private field, so it is read by reflection
        // under the framework's field name.
        ActionMode mode = ReflectionHelpers.getField(browse, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(R.id.action_download, 0);
        // Downloads finish asynchronously. The loop settles in 100 ms steps until one burst record
        // and one video record exist.
        waitUntil(() -> {
            host.settle(100);
            return MultishotMediaItem.listAll(MultishotMediaItem.class).size() == 1
                    && VideoMediaItem.listAll(VideoMediaItem.class).size() == 1;
        });
        // The burst record is kept here because its storage folder is checked after the delete has
        // removed the record itself.
        MultishotMediaItem burst = MultishotMediaItem.listAll(MultishotMediaItem.class).get(0);
        VideoMediaItem video = VideoMediaItem.listAll(VideoMediaItem.class).get(0);
        // the video's file is removed outside the app
        assertTrue(file(video).delete());

        // later, from the discovery screen's menu
        host.start("hawaii", DiscoverActivity.class);
        shadowOf(host.activity()).clickMenuItem(R.id.action_gallery);
        host.settle(1000);
        LocalGalleryActivity gallery = (LocalGalleryActivity) host.activity();
        GridView grid = (GridView) gallery.findViewById(R.id.media_grid);
        CameraBrowseAdapter adapter = (CameraBrowseAdapter) grid.getAdapter();
        assertEquals(2, grid.getCount());
        assertEquals(0, VideoMediaItem.listAll(VideoMediaItem.class).size());
        // two days, two headers
        assertNotEquals(adapter.getHeaderId(0), adapter.getHeaderId(1));

        // The photos button filters the grid to the photo, so the count drops from 2 to 1; the
        // expand button at 97 brings back both items.
        gallery.findViewById(R.id.media_fab_action_photos).performClick();
        host.settle(200);
        assertEquals(1, grid.getCount());
        assertEquals("GOPR0004.JPG", ((CameraMediaItem) grid.getItemAtPosition(0)).getFileName());
        gallery.findViewById(R.id.fab_expand_menu_button).performClick();
        host.settle(200);
        assertEquals(2, grid.getCount());

        // delete the burst: its files, its folder and the records go
        check(grid, (String) null);
        // Unchecking and checking again starts a new action mode, so the field is read again
        // rather than reusing the earlier one.
        mode = ReflectionHelpers.getField(grid, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        host.settle(200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> {
            host.settle(100);
            return grid.getCount() == 1;
        });
        assertEquals(0, MultishotMediaItem.listAll(MultishotMediaItem.class).size());
        assertEquals(1, PhotoMediaItem.listAll(PhotoMediaItem.class).size());
        // The folder path is the storage location concatenated with the gateway's folder, the same
        // form DownloadJobsTest uses.
        assertFalse(new File(burst.getStorageLocation() + DefaultMediaGateway.getStorageFolder(burst)).exists());

        // the photo opens as a local item and is shared from its file
        grid.performItemClick(null, 0, 0);
        host.settle(1000);
        // The viewer carries "extra-is-local" as true, which marks it as showing a downloaded item
        // rather than one on the camera.
        PhotoViewerActivity viewer = (PhotoViewerActivity) host.activity();
        assertTrue(viewer.getIntent().getBooleanExtra("extra-is-local", false));
        viewer.findViewById(R.id.detail_view_share).performClick();
        // The share button starts a chooser, and the actual share intent travels wrapped inside
        // the chooser as EXTRA_INTENT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        PhotoMediaItem photo = PhotoMediaItem.listAll(PhotoMediaItem.class).get(0);
        assertEquals(Uri.fromFile(file(photo)), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Resolves an item's file from its storage location, the gateway's folder for it and its name.
     * It serves both to delete the video and to build the expected share URI.
     */
    private static File file(CameraMediaItem item) {
        return FileUtils.getExistingFile(item.getStorageLocation(), DefaultMediaGateway.getStorageFolder(item), item.getFileName());
    }

    /**
     * Clicks the tab by its label, then settles until the grid holds at least one item, because
     * the grid fills asynchronously.
     */
    private GridView grid(String tab) throws Exception {
        clickText(host.activity().getWindow().getDecorView(), tab);
        GridView grid = (GridView) host.activity().findViewById(R.id.media_grid);
        waitUntil(() -> {
            host.settle(100);
            return grid.getCount() > 0;
        });
        return grid;
    }

    /** Checks the items of these names (null: the oldest burst), which starts the grid's action mode. */
    private void check(GridView grid, String... names) throws Exception {
        for (String name : names) {
            for (int i = grid.getCount() - 1; i >= 0; i--) {
                CameraMediaItem item = (CameraMediaItem) grid.getItemAtPosition(i);
                if (name == null ? item.getType() == MediaType.Burst : name.equals(item.getFileName())) {
                    grid.setItemChecked(i, true);
                    break;
                }
            }
        }
        // Settles so the action mode has started before the caller reads mChoiceActionMode.
        host.settle(200);
    }

    /**
     * A depth-first search that clicks the first TextView whose text equals the given text. If
     * that click returns false, the parent keeps searching its later children.
     */
    private static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v.performClick();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (clickText(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
