/*
 * Drives CameraControlActivity against the camera process managed by CameraStandInProcess. Each
 * test connects with the "hawaii" protocol and acts through the UI: buttons, the mode dialog, the
 * mode settings list and the menu. It then reads the camera's JSON state through state() or
 * changes it with control commands such as battery, sdcard and offline/online. Waits on the camera
 * or the UI go through host.waitFor or settle. The @After method stops the process so that changes
 * do not carry into the next test. Small helpers find views, pick a mode, locate settings rows by
 * title and check played sounds through the private SoundPool.
 */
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
import android.media.SoundPool;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.gopro.model.CameraController;
import com.obnebex.gopro.model.camera.CameraMessageType;
import com.obnebex.gopro.model.camera.CameraMode;
import com.obnebex.gopro.testing.CameraStandInProcess;
import com.obnebex.gopro.testing.Host;
import com.obnebex.gopro.recording.SoundEffects;
import com.obnebex.gopro.view.activities.AboutActivity;
import com.obnebex.gopro.view.activities.CameraControlActivity;
import com.obnebex.gopro.view.activities.DiscoverActivity;
import com.obnebex.gopro.view.activities.SettingsActivity;
import com.obnebex.gopro.view.adapter.ModeListAdapter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.EnumSet;

/**
 * The camera control screen's jobs (Remote tab) against the camera stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraControlScreenTest {

    @Rule
    public final Host host = new Host();

    /**
     * Settles 1500 ms after connecting so the first status polls have reached the screen before
     * any assertion.
     */
    private void connect(String protocol) throws Exception {
        host.connect(protocol);
        host.settle(1500);
    }

    /** The next test gets a camera as it comes (this one's changes stay with the stopped one). */
    @After
    public void freshCamera() {
        CameraStandInProcess.stop();
    }

    /**
     * Queries the state anew on each call, so a waitFor lambda calling it sees changes as they
     * happen.
     */
    private static JSONObject camera() throws Exception {
        return CameraStandInProcess.state();
    }

    /**
     * The cast to T is inferred from the caller's assignment target, so a wrong type fails only
     * where the result is used.
     */
    private <T extends View> T view(int id) {
        return host.activity().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }


    /** Picks the mode in the mode button's dialog, checking that the current mode is marked. */
    private void chooseMode(CameraMode mode) throws Exception {
        view(R.id.btnMode).performClick();
        host.settle(200);
        // The mode dialog is found by its fragment tag "mode_selection".
        DialogFragment dialog = (DialogFragment) host.activity().getFragmentManager().findFragmentByTag("mode_selection");
        ListView list = ((android.support.v7.app.AlertDialog) dialog.getDialog()).getListView();
        ModeListAdapter modes = (ModeListAdapter) list.getAdapter();
        // The dialog's marked row must be the mode the controller currently holds.
        assertEquals(CameraController.getInstance().getMode(), modes.getItem(modes.getSelection()));
        int position = -1;
        for (int i = 0; i < modes.getCount(); i++) {
            // Keeps the last matching position.
            if (modes.getItem(i) == mode) position = i;
        }
        list.performItemClick(modes.getView(position, null, list), position, position);
        // Waits for the controller to report the new mode, then settles so the buttons and status
        // reflect it.
        host.waitFor(() -> CameraController.getInstance().getMode() == mode);
        host.settle(300);
    }

    private static int iconOf(ImageView view) {
        // Compares icons by the resource id their drawable was inflated from, matching the mode's
        // resource ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Whether the shutter sound was played since the last check. */
    private static boolean played(int rawId) throws Exception {
        java.lang.reflect.Field pool = SoundEffects.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        ShadowSoundPool sounds = shadowOf((SoundPool) pool.get(SoundEffects.getInstance()));
        boolean played = sounds.wasResourcePlayed(rawId);
        sounds.clearPlayed();
        return played;
    }

    @Test
    public void statusFollowsThePolls() throws Exception {
        connect("hawaii");
        chooseMode(CameraMode.Video);
        String[] fov = {"Wide", "Medium", "Narrow"};
        // The resolution text uses the Wide/Medium/Narrow name at the index the camera stores
        // under setting "4". Choosing index 1 later shows "Medium".
        assertEquals("1080 " + fov[camera().getJSONObject("settings").getInt("4")] + ", 30fps", text(R.id.tvStatusResolution));
        assertEquals(String.valueOf(camera().getInt("videosOnCard")), text(R.id.tvStatusCurrent));
        ImageView battery = view(R.id.ivBattery);
        assertEquals(3, battery.getDrawable().getLevel());
        assertEquals(View.VISIBLE, view(R.id.tvBatteryPercent).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.sd_card_error).getVisibility());
        CameraStandInProcess.control("battery 4");
        CameraStandInProcess.control("sdcard 3");
        // Once the level reaches 4 after the "battery 4" command, the percent is hidden and the
        // battery drawable's current frame is animating.
        host.waitFor(() -> battery.getDrawable().getLevel() == 4);
        host.settle(600);
        assertEquals(View.INVISIBLE, view(R.id.tvBatteryPercent).getVisibility());
        assertTrue(((Animatable) battery.getDrawable().getCurrent()).isRunning());
        assertEquals(View.VISIBLE, view(R.id.sd_card_error).getVisibility());
        // With the sdcard command applied, the SD error shows and the remaining count is hidden.
        assertEquals(View.INVISIBLE, view(R.id.tvStatusRemaining).getVisibility());
    }
    @Test
    public void modeButtonSwitchesTheCamera() throws Exception {
        connect("hawaii");
        chooseMode(CameraMode.Burst);
        // The camera's state holds the mode and subMode numbers the app sent for Burst.
        assertEquals(2, camera().getInt("mode"));
        assertEquals(0, camera().getInt("subMode"));
        assertEquals(CameraMode.Burst.getResources().getActiveLargeIconRes(), iconOf(view(R.id.btnMode)));
        assertEquals("12MP Wide", text(R.id.tvStatusResolution));
    }

    @Test
    public void shutterRecordsInVideoAndShootsInPhotoMode() throws Exception {
        connect("hawaii");
        chooseMode(CameraMode.Video);
        // A baseline file count. A finished video must add one file and the photo shot another
        // (files + 2 at 746).
        int files = camera().getJSONObject("files").length();
        TextView shutter = view(R.id.btnAnimation);
        played(R.raw.snd_recording_on);

        shutter.performClick();
        host.waitFor(() -> camera().getBoolean("recording"));
        // The elapsed text first appears, then must change, showing that the recording timer
        // ticks.
        host.waitFor(() -> shutter.getText().length() > 0);
        String elapsed = shutter.getText().toString();
        host.waitFor(() -> !elapsed.equals(shutter.getText().toString()));
        assertTrue(shutter.getBackground() instanceof android.graphics.drawable.TransitionDrawable);
        assertTrue(played(R.raw.snd_recording_on));

        shutter.performClick();
        host.waitFor(() -> !camera().getBoolean("recording"));
        host.waitFor(() -> shutter.getText().length() == 0);
        assertEquals(files + 1, camera().getJSONObject("files").length());
        assertTrue(played(R.raw.snd_recording_off));

        chooseMode(CameraMode.Photo);
        shutter.performClick();
        host.waitFor(() -> camera().getJSONObject("files").length() == files + 2);
        assertTrue(played(R.raw.snd_shutter));
    }

    @Test
    public void menuOpensSettingsAndPowersTheCameraOff() throws Exception {
        connect("hawaii");
        Activity control = host.activity();
        CameraControlFragment remote = null;
        // Keeps the Remote tab's fragment so it can be called after its screen has closed.
        for (android.app.Fragment f : control.getFragmentManager().getFragments()) {
            if (f instanceof CameraControlFragment) remote = (CameraControlFragment) f;
        }
        assertTrue(shadowOf(control).clickMenuItem(R.id.action_settings));
        host.settle(500);
        assertEquals(SettingsActivity.class, host.activity().getClass());
        // Power is pressed on the control activity while settings lies on top. The camera's state
        // must turn unpowered and the control screen must finish.
        assertTrue(shadowOf(control).clickMenuItem(R.id.action_power));
        host.waitFor(() -> !camera().getBoolean("powered"));
        assertTrue(control.isFinishing());

        // back from the settings closes the screen; a status message still reaching its Remote tab is dropped
        host.activity().onBackPressed();
        host.settle(300);
        assertNull(remote.getActivity());
        // Passes as long as this call returns without throwing while the fragment has no activity.
        remote.onSelectionChanged(EnumSet.of(CameraMessageType.GeneralExtended, CameraMessageType.Mode));
    }

    @Test
    public void modeSettingsSendEachKindOfSetting() throws Exception {
        ListView list = openVideoModeSettings();
        String fov = host.activity().getString(R.string.setting_fov);
        String ev = host.activity().getString(R.string.setting_exposure_compensation);
        String protune = host.activity().getString(R.string.setting_protune);
        String reset = host.activity().getString(R.string.setting_protune_reset);

        // a choice
        clickRow(list, fov);
        ListView choices = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Picks index 1, which the camera stores as 1 under setting "4"; the row then reads
        // "Medium".
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        host.waitFor(() -> camera().getJSONObject("settings").getInt("4") == 1);
        assertEquals("Medium", rowValue(list, fov));

        // a slider
        clickRow(list, ev);
        android.support.v7.app.AlertDialog slider = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.SeekBar) slider.findViewById(R.id.sbModeSlider)).setProgress(6);
        assertEquals("-1", ((TextView) slider.findViewById(R.id.tvSliderValue)).getText().toString());
        slider.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.waitFor(() -> camera().getJSONObject("settings").getInt("15") == 6);
        assertEquals("-1", rowValue(list, ev));

        // a toggle: protune on, which the status shows too
        ImageView protuneIcon = view(R.id.ivStatusProtune);
        assertEquals(0, protuneIcon.getDrawable().getLevel());
        ((android.widget.CompoundButton) row(list, protune).findViewById(R.id.swOption)).setChecked(true);
        host.waitFor(() -> camera().getJSONObject("settings").getInt("10") == 1);
        host.waitFor(() -> protuneIcon.getDrawable().getLevel() == 1);
        assertTrue(((android.widget.CompoundButton) row(list, protune).findViewById(R.id.swOption)).isChecked());

        // a button: the protune reset puts EV back to 0
        clickRow(list, reset);
        host.waitFor(() -> camera().getJSONObject("settings").getInt("15") == 4);
        host.waitFor(() -> "0".equals(rowValue(list, ev)));
    }

    /** Connects, chooses video mode and opens its mode settings; returns their list. */
    private ListView openVideoModeSettings() throws Exception {
        connect("hawaii");
        chooseMode(CameraMode.Video);
        view(R.id.btnModeSettings).performClick();
        host.settle(500);
        ModeSettingsFragment settings = (ModeSettingsFragment) host.activity().getFragmentManager()
                .findFragmentByTag("mode_settings");
        return settings.getView().findViewById(android.R.id.list);
    }

    /**
     * Inflates each row anew (no convertView) until the title matches, and stores the row's
     * position as a tag under the tvTitle id so clickRow can pass it on.
     */
    private static View row(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.contentEquals(((TextView) row.findViewById(R.id.tvTitle)).getText())) {
                row.setTag(R.id.tvTitle, i);
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private void clickRow(ListView list, String title) throws Exception {
        View row = row(list, title);
        int position = (Integer) row.getTag(R.id.tvTitle);
        list.performItemClick(row, position, position);
        host.settle(300);
    }

    private static String rowValue(ListView list, String title) {
        return ((TextView) row(list, title).findViewById(R.id.tvOption)).getText().toString();
    }

    @Test
    public void connectionLostDialogComesAndGoesWithTheCamera() throws Exception {
        connect("hawaii");
        Activity control = host.activity();
        CameraStandInProcess.control("offline");
        // The connection lost dialog is tracked by its fragment tag: it appears when the camera
        // goes offline and goes away when it comes back online.
        host.waitFor(() -> control.getFragmentManager().findFragmentByTag("fragment_tag_connection_lost") != null);
        CameraStandInProcess.control("online");
        host.waitFor(() -> control.getFragmentManager().findFragmentByTag("fragment_tag_connection_lost") == null);

        CameraStandInProcess.control("offline");
        host.waitFor(() -> control.getFragmentManager().findFragmentByTag("fragment_tag_connection_lost") != null);
        DialogFragment lost = (DialogFragment) control.getFragmentManager().findFragmentByTag("fragment_tag_connection_lost");
        lost.getView().findViewById(R.id.tvTroubleShootingHelpText).performClick();
        // the help screen opens (and, on the camera's Wi-Fi, says why it closes again)
        assertEquals(AboutActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getComponent().getClassName());
        host.settle(300);
        // Cancelling the dialog leaves the control screen for DiscoverActivity.
        lost.getView().findViewById(R.id.btnCancel).performClick();
        host.settle(300);
        assertEquals(DiscoverActivity.class, host.activity().getClass());
    }

    @Test
    public void dialogsShownWhileTheScreenIsRecreatedCloseOrStillWork() throws Exception {
        ListView list = openVideoModeSettings();
        // a choice and a slider, open when the system recreates the screen (e.g. a new language)
        clickRow(list, host.activity().getString(R.string.setting_fov));
        clickRow(list, host.activity().getString(R.string.setting_exposure_compensation));
        // Recreated with both setting dialogs having been opened: neither dialog's tag exists
        // afterwards.
        host.activity().recreate();
        host.settle(500);
        assertNull(host.activity().getFragmentManager().findFragmentByTag("dialog_setting_option"));
        assertNull(host.activity().getFragmentManager().findFragmentByTag("dialog_setting_slider"));

        // the connection lost dialog, recreated with its screen, still opens the help
        Activity control = host.activity();
        CameraStandInProcess.control("offline");
        host.waitFor(() -> control.getFragmentManager().findFragmentByTag("fragment_tag_connection_lost") != null);
        // Recreated while the connection lost dialog shows: the dialog is found again by its tag,
        // and its help link still starts AboutActivity.
        control.recreate();
        host.settle(300);
        DialogFragment lost = (DialogFragment) host.activity().getFragmentManager().findFragmentByTag("fragment_tag_connection_lost");
        lost.getView().findViewById(R.id.tvTroubleShootingHelpText).performClick();
        assertEquals(AboutActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void landscapeHidesTabsAndActionBar() throws Exception {
        connect("hawaii");
        CameraControlActivity control = (CameraControlActivity) host.activity();
        // Rotating to landscape hides the tabs (GONE) and the action bar; back to portrait shows
        // both again.
        host.rotate("land");
        assertEquals(View.GONE, view(R.id.camera_control_tabs).getVisibility());
        assertFalse(control.getSupportActionBar().isShowing());
        host.rotate("port");
        assertEquals(View.VISIBLE, view(R.id.camera_control_tabs).getVisibility());
        assertTrue(control.getSupportActionBar().isShowing());
    }
}
