/*
 * Tests the Browse tab's media grid and the viewers it opens, against the card state of
 * CameraStandInProcess. Before each test browse() stops the camera process, connects, opens the
 * Browse tab and waits for the seven grid items. Those items are two photos, two videos and three
 * multishot groups, as the filter counts show. The helpers find clickable views by their text,
 * front dialog first, send synthetic swipes to the activity, open grid items by file name, and
 * look files up in the camera's "files" map. Two more helpers read the grid's action mode and the
 * main queue's messages through reflection. Each test goes from the grid to a viewer activity and
 * back to CameraControlActivity. It then checks both the grid, through the same grid field, and
 * the files left on the card.
 */
package com.obnebex.gopro.view.activities.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PopupMenu;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.ViewSwitcher;

import com.obnebex.common.media.FileUtils;
import com.obnebex.common.view.grid.GridSelectable;
import com.obnebex.gopro.media.gateway.DefaultMediaGateway;
import com.obnebex.gopro.view.activities.download.MultishotDownloadActivity;
import com.obnebex.gopro.view.activities.download.PhotoDownloadActivity;
import com.obnebex.gopro.view.adapter.CheckableArrayAdapter;
import com.obnebex.gopro.view.camera.CameraBrowserFragment;
import com.obnebex.gopro.view.views.MultishotView;
import com.obnebex.gopro.view.views.PhotoViewer;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.gopro.model.CameraController;
import com.obnebex.gopro.model.media.CameraMediaItem;
import com.obnebex.gopro.testing.CameraStandInProcess;
import com.obnebex.gopro.testing.Host;
import com.obnebex.gopro.view.activities.CameraControlActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;


/**
 * The Browse tab and the viewers it opens, against the camera stand-in's card: browse, view a photo,
 * play a video, view a multishot group, delete on the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraBrowseScreenTest {

    /**
     * A new Host for each test; it connects to the camera and tracks the activity in front.
     */
    @Rule
    public final Host host = new Host();
    /**
     * The Browse grid, set in browse(); tests keep reading this same instance after a viewer
     * closes and CameraControlActivity is in front again.
     */
    private GridView grid;

    @Before
    public void browse() throws Exception {
        // a fresh card for each job
        CameraStandInProcess.stop();
        // The camera process was stopped just before, so this connection starts with the full card
        // again.
        host.connect("hawaii");
        click("Browse");
        grid = (GridView) host.activity().findViewById(R.id.media_grid);
        // Seven items: 2 photos, 2 videos and 3 multishot groups, which add up to the unfiltered
        // count checked in the first test.
        host.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 7);
    }

    private static JSONObject camera() throws Exception {
        return CameraStandInProcess.state();
    }

    /**
     * The grid's adapter holds CameraMediaItems; position is in the current, possibly filtered,
     * list.
     */
    private CameraMediaItem item(int position) {
        return (CameraMediaItem) grid.getAdapter().getItem(position);
    }

    private int position(String fileName) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // A linear scan that returns -1 when no item has that name, which the tests use to
            // check that an item was removed.
            if (item(i).getFileName().equals(fileName)) return i;
        }
        return -1;
    }

    /** Clicks the view showing this text, in the dialog in front first. */
    private void click(String text) throws Exception {
        // A dismissed dialog can still be the latest one, so it is searched only while it is
        // showing; otherwise, or when the text is not in it, the activity's window is searched.
        Dialog d = ShadowDialog.getLatestDialog();
        View v = d != null && d.isShowing() ? find(d.getWindow().getDecorView(), text) : null;
        if (v == null) v = find(host.activity().getWindow().getDecorView(), text);
        // The text is the failure message, so a missing label names itself.
        assertNotNull(text, v);
        v.performClick();
        // Every click is followed by a short settle, so dialogs and screens it opens exist before
        // the next step.
        host.settle(300);
    }

    private static View find(View v, String text) {
        // Depth-first search that returns the first match in child order; contentEquals compares
        // against any CharSequence, styled text included.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Swipes across the screen, from right to left for the next item. */
    private void swipe(boolean toNext) throws Exception {
        Activity a = host.activity();
        // Next means a move from x 600 to x 50, back the reverse, always at y 300; 550 px in 60 ms
        // counts as a fling.
        float from = toNext ? 600 : 50, to = toNext ? 50 : 600;
        long t = SystemClock.uptimeMillis();
        // The events go straight to the activity's onTouchEvent, so its own gesture handling
        // receives them, not a child view.
        a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 300, 0));
        a.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, (from + to) / 2, 300, 0));
        a.onTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, to, 300, 0));
        host.settle(300);
    }

    private String subtitle() {
        // String.valueOf turns a missing subtitle into "null", so a comparison fails instead of
        // throwing.
        return String.valueOf(((AppCompatActivity) host.activity()).getSupportActionBar().getSubtitle());
    }

    private void open(String fileName) throws Exception {
        int p = position(fileName);
        // The item's view is built with getView because performItemClick hands a view to the
        // listener; the position also serves as the id.
        grid.performItemClick(grid.getAdapter().getView(p, null, grid), p, p);
        host.settle(500);
    }

    private boolean onCard(String name) throws Exception {
        // Card keys are full paths under /DCIM/100GOPRO/, so only the bare name is passed in.
        return camera().getJSONObject("files").has("/DCIM/100GOPRO/" + name);
    }

    private static int count(String fileNamePrefix, GridView grid) {
        // Counts the grid items whose file name starts with the prefix.
        int n = 0;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((CameraMediaItem) grid.getAdapter().getItem(i)).getFileName().startsWith(fileNamePrefix)) n++;
        }
        return n;
    }

    @Test
    public void browseGroupsFiltersRefreshesAndHidesVideosWithoutLowRes() throws Exception {
        // newest first, one header a day, thumbnails from the camera
        assertEquals("GOPR0004.JPG", item(0).getFileName());
        // The adapter groups items into days: items 0 to 3 share a header, and item 4 starts a new
        // day.
        GridSelectable days = (GridSelectable) grid.getAdapter();
        assertEquals(days.getHeaderId(0), days.getHeaderId(3));
        assertNotEquals(days.getHeaderId(3), days.getHeaderId(4));
        // Thumbnails load in the background; the check waits for a real bitmap, and 160 px is the
        // grid thumbnail width.
        host.waitFor(() -> grid.getChildCount() > 0
                && ((ImageView) grid.getChildAt(0).findViewById(R.id.item_thumbnail)).getDrawable() instanceof BitmapDrawable);
        assertEquals(160, ((BitmapDrawable) ((ImageView) grid.getChildAt(0).findViewById(R.id.item_thumbnail)).getDrawable()).getBitmap().getWidth());

        View fabs = host.activity().findViewById(R.id.media_fab_menu);
        // Each filter button replaces the list: 2 videos, 3 multishot groups, 2 photos; the menu's
        // expand button brings back all 7.
        fabs.findViewById(R.id.media_fab_action_videos).performClick();
        assertEquals(2, grid.getAdapter().getCount());
        fabs.findViewById(R.id.media_fab_action_multishot).performClick();
        assertEquals(3, grid.getAdapter().getCount());
        fabs.findViewById(R.id.media_fab_action_photos).performClick();
        assertEquals(2, grid.getAdapter().getCount());
        fabs.findViewById(R.id.fab_expand_menu_button).performClick();
        assertEquals(7, grid.getAdapter().getCount());

        // a photo deleted on the camera is gone after a pull
        CameraController.getInstance().deleteFile("100GOPRO/GOPR0001.JPG");
        for (android.app.Fragment f : host.activity().getFragmentManager().getFragments()) {
            // onRefresh is called directly on each CameraBrowserFragment, just as a
            // swipe-to-refresh would call it; the grid then drops from 7 to 6.
            if (f instanceof CameraBrowserFragment) ((SwipeRefreshLayout.OnRefreshListener) f).onRefresh();
        }
        host.waitFor(() -> grid.getAdapter().getCount() == 6);

        // a video without a low-res copy asks first; hide keeps such videos out of the list
        open("GOPR0003.MP4");
        // This video has no low-res copy, so no player opens; CameraControlActivity stays in front
        // and shows a dialog.
        assertTrue(host.activity() instanceof CameraControlActivity);
        click(host.activity().getString(R.string.button_dialog_hide));
        // Hide takes the video out of the list, leaving 5, and position() no longer finds it.
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals(-1, position("GOPR0003.MP4"));
    }

    @Test
    public void viewAPhoto() throws Exception {
        // Opening a photo starts PhotoViewerActivity, whose subtitle is the file name.
        open("GOPR0004.JPG");
        PhotoViewerActivity viewer = (PhotoViewerActivity) host.activity();
        assertEquals("GOPR0004.JPG", subtitle());
        // the screennail
        ViewSwitcher switcher = viewer.findViewById(R.id.view_switcher);
        // The screennail is 320 px wide, larger than the 160 px grid thumbnail, so a thumbnail
        // left in place would fail this check.
        host.waitFor(() -> ((PhotoViewer) switcher.getCurrentView()).getImage().getDrawable() instanceof BitmapDrawable);
        assertEquals(320, ((BitmapDrawable) ((PhotoViewer) switcher.getCurrentView()).getImage().getDrawable()).getBitmap().getWidth());

        // the EXIF details, once loaded
        host.waitFor(() -> shadowOf(viewer).getOptionsMenu().findItem(R.id.action_details).isEnabled());
        shadowOf(viewer).clickMenuItem(R.id.action_details);
        host.settle(300);
        // The details dialog shows the camera model, which must match the "name" in the camera
        // state.
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), camera().getString("name")));
        click(viewer.getString(R.string.button_dialog_close));

        // swipe to the next photo and back
        swipe(true);
        // Swiping follows the grid's newest-first order, so GOPR0001.JPG comes after GOPR0004.JPG,
        // and the swipe back returns to it.
        assertEquals("GOPR0001.JPG", subtitle());
        swipe(false);
        assertEquals("GOPR0004.JPG", subtitle());

        // share: the photo as a file
        viewer.findViewById(R.id.detail_view_share).performClick();
        // Sharing wraps a SEND intent in a chooser; its stream must point to a local file that is
        // not empty.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);

        // the download entry
        shadowOf(viewer).clickMenuItem(R.id.action_download);
        // The download entry only starts PhotoDownloadActivity; the test reads the intent and does
        // not run it.
        assertEquals(PhotoDownloadActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playAVideo() throws Exception {
        // The player is fed the low-res URI, so Robolectric's player is told that source lasts
        // 12000 ms and prepares without delay; an unregistered source would not prepare.
        String url = DefaultMediaGateway.getLowResUri(item(position("GOPR0002.MP4")), false).toString();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(12000, 0));
        open("GOPR0002.MP4");
        VideoPlayerActivity player = (VideoPlayerActivity) host.activity();
        // prepared is set by the player once its MediaPlayer is prepared; the checks after this
        // depend on it.
        host.waitFor(() -> player.prepared);
        ShadowMediaPlayer media = shadowOf(player.mediaPlayer);
        // The data source must be the low-res copy, not the full-size file.
        assertEquals(DataSource.toDataSource(url), media.getDataSource());
        assertEquals(12000, player.getDuration());

        View view = ((ViewSwitcher) player.findViewById(R.id.view_switcher)).getCurrentView();
        view.findViewById(R.id.video_player_toggle).performClick();
        assertTrue(player.isPlaying());
        SeekBar seek = view.findViewById(R.id.video_player_seekbar);
        // The seek goes through the seek bar's listener with fromUser true, as a drag would, and
        // the position must land within 100 ms of 6000.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 6000, true);
        host.settle(100);
        assertEquals(6000, player.getCurrentPosition(), 100);
        view.findViewById(R.id.video_player_toggle).performClick();
        assertFalse(player.isPlaying());

        // share: the low-res copy in the app's temporary folder, with a notification to share it
        player.findViewById(R.id.detail_view_share).performClick();
        NotificationManager notifications = (NotificationManager) player.getSystemService(Context.NOTIFICATION_SERVICE);
        String title = player.getString(R.string.title_notification_share_video);
        // The share runs in the background and ends in a notification with the share title and at
        // least one action; the wait ends when one appears.
        host.waitFor(() -> shadowOf(notifications).getAllNotifications().stream().anyMatch(n -> n.actions != null && n.actions.length > 0
                && title.equals(n.extras.getString(Notification.EXTRA_TITLE))));
        // The copy goes to the app's .temp folder; the check on its full length makes a partly
        // written file fail.
        File copy = FileUtils.getStorageFile(player, "/GoPro CamSuite/.temp", "GOPR0002.MP4");
        assertEquals(96028, copy.length());
    }

    @Test
    public void viewAMultishotGroup() throws Exception {
        // The first item of a multishot group opens MultishotViewerActivity, whose strip shows
        // this group's 3 frames.
        open("G0030001.JPG");
        MultishotViewerActivity viewer = (MultishotViewerActivity) host.activity();
        RecyclerView strip = viewer.findViewById(R.id.multishot_viewer_thumbnails);
        assertEquals(3, strip.getAdapter().getItemCount());
        ViewSwitcher switcher = viewer.findViewById(R.id.view_switcher);
        host.waitFor(() -> ((MultishotView) switcher.getCurrentView()).getImage().getDrawable() instanceof BitmapDrawable);

        // playback at the speed picked from its menu
        viewer.findViewById(R.id.multishot_viewer_speed).performClick();
        // The test builds its own PopupMenu from the same menu resource and passes its "half" item
        // to a SpeedMenuListener, instead of clicking in the popup the button shows.
        PopupMenu speeds = new PopupMenu(viewer, viewer.speedLabel);
        speeds.inflate(R.menu.menu_multishot_speed);
        MenuItem half = speeds.getMenu().findItem(R.id.action_half);
        new SpeedMenuListener(viewer).onMenuItemClick(half);
        assertEquals(half.getTitle().toString(), viewer.speedLabel.getText().toString());
        viewer.findViewById(R.id.multishot_viewer_play).performClick();
        host.settle(1200);
        // Progress 2 is the frame that playback reaches after 1200 ms at the chosen speed.
        assertEquals(2, viewer.seekBar.getProgress());

        // swipe to the next group of its kind, whose thumbnails follow
        swipe(true);
        // The next group of the same kind is G001, and the same strip now holds its 5 frames.
        assertEquals("G0010001.JPG", subtitle());
        assertEquals(5, strip.getAdapter().getItemCount());

        // play, pause and play again within one frame's delay: one frame tick queued, not two
        View play = viewer.findViewById(R.id.multishot_viewer_play);
        // Play, pause, play again, with no settle between them: a handler that did not drop the
        // first tick when paused would hold two messages.
        play.performClick();
        play.performClick();
        play.performClick();
        assertEquals(1, queued(ReflectionHelpers.getField(viewer, "playbackHandler")));
        // The fourth press pauses, so no playback is left running for the steps after it.
        play.performClick();

        shadowOf(viewer).clickMenuItem(R.id.action_download);
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MultishotDownloadActivity.class.getName(), download.getComponent().getClassName());

        // delete the group on the camera
        shadowOf(viewer).clickMenuItem(R.id.action_delete);
        host.settle(300);
        // The album button deletes every file of the group, and the viewer closes back to
        // CameraControlActivity.
        click(viewer.getString(R.string.button_dialog_delete_album));
        host.waitFor(() -> host.activity() instanceof CameraControlActivity);
        // The format gives G0010001.JPG to G0010005.JPG, the five frames of the deleted group,
        // none of which may stay on the card.
        for (int i = 1; i <= 5; i++) assertFalse(onCard(String.format("G001%04d.JPG", i)));
        host.waitFor(() -> grid.getAdapter().getCount() == 6);
        assertEquals(-1, position("G0010001.JPG"));
    }

    @Test
    public void deleteOnTheCamera() throws Exception {
        // the current item from a viewer; cancel deletes nothing
        open("GOPR0004.JPG");
        // The delete dialog is opened twice: cancel must leave the file on the card, and confirm
        // removes it and closes the viewer.
        shadowOf(host.activity()).clickMenuItem(R.id.action_delete);
        host.settle(300);
        click(host.activity().getString(R.string.button_dialog_cancel));
        assertTrue(onCard("GOPR0004.JPG"));
        shadowOf(host.activity()).clickMenuItem(R.id.action_delete);
        host.settle(300);
        click(host.activity().getString(R.string.button_dialog_delete));
        host.waitFor(() -> host.activity() instanceof CameraControlActivity && grid.getAdapter().getCount() == 6);
        assertFalse(onCard("GOPR0004.JPG"));
        assertEquals(-1, position("GOPR0004.JPG"));

        // a selection from the action mode
        grid.setItemChecked(position("GOPR0001.JPG"), true);
        grid.setItemChecked(position("GOPR0002.MP4"), true);
        ActionMode mode = actionMode();
        mode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        host.settle(300);
        click(host.activity().getString(R.string.button_dialog_delete));
        // Two of the remaining six items are deleted, leaving 4, and the other video stays on the
        // card.
        host.waitFor(() -> grid.getAdapter().getCount() == 4);
        assertFalse(onCard("GOPR0001.JPG"));
        assertFalse(onCard("GOPR0002.MP4"));
        assertTrue(onCard("GOPR0003.MP4"));

        // all: "select all" picked in the action mode's spinner
        grid.setItemChecked(0, true);
        Spinner all = actionMode().getCustomView().findViewById(R.id.toolbar_spinner);
        all.getOnItemSelectedListener().onItemSelected(all, null, 0, 0);
        assertEquals(4, ((CheckableArrayAdapter<?>) grid.getAdapter()).getSelectedCount());
        actionMode().getMenu().performIdentifierAction(R.id.action_delete, 0);
        host.settle(300);
        click(host.activity().getString(R.string.button_dialog_delete));
        host.waitFor(() -> grid.getAdapter().getCount() == 0);
        // Deleting all 4, the last video and the three groups' files, leaves the card's file map
        // empty.
        assertEquals(0, camera().getJSONObject("files").length());
    }

    /** The messages in the main thread's queue for this handler. */
    private static int queued(Handler handler) {
        // Walks the main looper's queue through its private mMessages list and each message's next
        // link, counting those whose target is the given handler.
        int n = 0;
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null;
                m = ReflectionHelpers.getField(m, "next")) {
            if (m.getTarget() == handler) n++;
        }
        return n;
    }

    private ActionMode actionMode() throws Exception {
        // AbsListView keeps its choice action mode in the private field mChoiceActionMode, so it
        // is read by reflection; it is null while no mode is active.
        Field f = AbsListView.class.getDeclaredField("mChoiceActionMode");
        f.setAccessible(true);
        return (ActionMode) f.get(grid);
    }
}
