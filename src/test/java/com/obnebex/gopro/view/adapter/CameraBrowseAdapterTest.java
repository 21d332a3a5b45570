/*
 * Exercises three adapters directly under Robolectric, with hand-built media items and no camera
 * connection. Each browse and download test builds a bare Activity and creates the
 * CameraController instance before making its adapter. The tests cover day headers and the
 * checked-item highlight, a recycled row whose background duration result arrives late, the
 * download list resetting its aborted flags when a new queue loads, and the discovery list keeping
 * its selection on the same camera when another camera is removed.
 */
package com.obnebex.gopro.view.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obnebex.common.data.wifi.ConnectionState;
import com.obnebex.gopro.connection.ConnectionTarget;
import com.obnebex.gopro.connection.ConnectionType;
import com.obnebex.gopro.media.gateway.MediaSet;
import com.obnebex.gopro.model.CameraController;
import com.obnebex.gopro.model.media.CameraMediaItem;
import com.obnebex.gopro.model.media.PhotoMediaItem;
import com.obnebex.gopro.model.media.VideoMediaItem;

import at.fhooe.mc.gopro.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;

/**
 * The browse grid's day headers, the highlight of checked items and a reused row's label; the
 * download list's aborted rows and the discovery list's selection.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraBrowseAdapterTest {

    @Test
    public void dayHeadersAndCheckedHighlight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraController.createInstance(activity.getApplicationContext());
        MediaSet set = new MediaSet();
        for (int i = 0; i < 2; i++) {
            PhotoMediaItem photo = new PhotoMediaItem();
            // The two photos are exactly one day apart (24 × 3600 × 1000 ms), so they fall on
            // different days.
            photo.setCreated(new Date(1700000000000L + i * 24L * 3600 * 1000));
            photo.setFileName("GOPR000" + i + ".JPG");
            photo.setFilePathOnCamera("100GOPRO/GOPR000" + i + ".JPG");
            set.add(photo);
        }
        CameraBrowseAdapter adapter = new CameraBrowseAdapter(activity, R.layout.fragment_camera_browse_item);
        adapter.setMediaCollection(set);
        FrameLayout parent = new FrameLayout(activity);

        TextView header = (TextView) adapter.getHeaderView(0, null, parent).findViewById(R.id.header_text);
        // Only checks that the header text for position 0 includes a comma and a space.
        assertTrue(header.getText().toString().contains(", "));

        // After entering selection mode and marking position 1, only that row's selector is
        // visible. Row 0's selector is INVISIBLE, not GONE.
        adapter.enterSelectionMode();
        adapter.setSelected(1, true);
        assertEquals(View.VISIBLE, adapter.getView(1, null, parent).findViewById(R.id.item_selector).getVisibility());
        assertEquals(View.INVISIBLE, adapter.getView(0, null, parent).findViewById(R.id.item_selector).getVisibility());
    }

    @Test
    public void aRowReboundBeforeItsDurationTaskEndsKeepsTheLaterItemsLabel() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraController.createInstance(activity.getApplicationContext());
        MediaSet set = new MediaSet();
        VideoMediaItem video = new VideoMediaItem();
        // A video with a duration gets a description label, which a background task fills in for
        // the row.
        video.setVideoDuration(12);
        PhotoMediaItem photo = new PhotoMediaItem();
        for (CameraMediaItem item : Arrays.asList(video, photo)) {
            item.setCreated(new Date(1700000000000L));
            // Paths come from set.size(), so the two items get distinct paths ending in 000 and
            // 001.
            item.setFilePathOnCamera("100GOPRO/GOPR00" + set.size());
            set.add(item);
        }
        CameraBrowseAdapter adapter = new CameraBrowseAdapter(activity, R.layout.fragment_camera_browse_item);
        adapter.setMediaCollection(set);
        FrameLayout parent = new FrameLayout(activity);
        // Looks up the video's position instead of assuming the set's order; 1 - videoRow is the
        // photo's row.
        int videoRow = adapter.getPosition(video);
        View reused = adapter.getView(videoRow, null, parent);
        // Rebinds the same view to the photo as convertView while the video's duration task may
        // still be pending.
        adapter.getView(1 - videoRow, reused, parent);
        // duration tasks run one after another, so once this one shows, the first one has ended
        View other = adapter.getView(videoRow, null, parent);
        // Polls up to 200 times, 10 ms apart, idling the main looper so that results posted back
        // to it get applied.
        for (int i = 0; i < 200 && other.findViewById(R.id.item_description).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, other.findViewById(R.id.item_description).getVisibility());
        // The recycled row now shows the photo and must keep its label hidden, even though the
        // first duration task finished.
        assertEquals(View.INVISIBLE, reused.findViewById(R.id.item_description).getVisibility());
    }

    @Test
    public void aNewDownloadQueueShowsNoneOfTheOldAborts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraController.createInstance(activity.getApplicationContext());
        PhotoMediaItem[] photos = new PhotoMediaItem[2];
        for (int i = 0; i < 2; i++) {
            photos[i] = new PhotoMediaItem();
            photos[i].setCreated(new Date(1700000000000L));
            photos[i].setFileName("GOPR001" + i + ".JPG");
            photos[i].setFilePathOnCamera("100GOPRO/GOPR001" + i + ".JPG");
        }
        DownloadManagerAdapter adapter = new DownloadManagerAdapter(activity, R.layout.activity_download_manager_item);
        adapter.onQueueLoaded(Arrays.<CameraMediaItem>asList(photos[0]));
        // finished without its file on the phone: aborted
        adapter.onDownloadFinished(photos[0]);
        // Position 0 is aborted because it finished without a file on the phone.
        assertTrue(adapter.isAborted(0));
        adapter.onQueueLoaded(Arrays.<CameraMediaItem>asList(photos[1]));
        // After a new queue is loaded, position 0 holds the new photo, and the abort recorded for
        // the old photo no longer shows.
        assertFalse(adapter.isAborted(0));
    }

    @Test
    public void theDiscoverySelectionFollowsItsCameraWhenOthersGo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DiscoveryAdapter adapter = new DiscoveryAdapter(activity);
        ConnectionTarget gone = new ConnectionTarget(ConnectionType.Wifi, "GP-GONE", "d4:d9:19:00:00:01");
        ConnectionTarget connected = new ConnectionTarget(ConnectionType.Wifi, "GP-HERE", "d4:d9:19:00:00:02");
        connected.setState(ConnectionState.Connected);
        adapter.addCamera(gone);
        adapter.addCamera(connected);
        // Binds row 1, the connected camera. Removing the camera before it leaves the connected
        // camera at position 0, so selectedPosition, read directly, must follow it there.
        adapter.bindCamera(adapter.createCameraViewHolder(new FrameLayout(activity), 0), 1);
        adapter.removeCameras(Arrays.asList(gone));
        assertSame(connected, adapter.getCamera(adapter.selectedPosition));
    }
}
