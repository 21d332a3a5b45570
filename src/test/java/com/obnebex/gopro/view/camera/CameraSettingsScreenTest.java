/*
 * Drives the settings screen through its real list rows and dialogs under Robolectric, then reads
 * CameraStandInProcess.state() to check that the camera itself changed. Each test first calls
 * openSettings, which connects through the Host rule, taps the settings menu item and stores the
 * fragment in settings. The helpers click, summary and dialog all depend on that field, so a test
 * must reassign it after anything that recreates the activity. dialog() returns whichever dialog
 * was shown last, so each step clicks its row right before it uses the dialog. freshCamera stops
 * the process after every test, so the next test does not inherit this one's changes.
 */
package com.obnebex.gopro.view.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.gopro.model.CameraController;
import com.obnebex.gopro.testing.CameraStandInProcess;
import com.obnebex.gopro.testing.Host;
import com.obnebex.gopro.view.activities.SettingsActivity;
import com.obnebex.gopro.view.dialog.WifiApDialog;
import com.obnebex.gopro.view.settings.GoProSwitchPreference;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The camera settings screen's jobs (Remote tab, menu "settings") against the camera stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsScreenTest {

    @Rule
    public final Host host = new Host();
    /**
     * Null until openSettings runs, and stale after a rotation because the recreated activity
     * holds a new fragment instance.
     */
    private CameraSettingsFragment settings;

    /** Connects, and opens the settings screen from the Remote tab's menu. */
    private void openSettings(String protocol) throws Exception {
        host.connect(protocol);
        host.settle(1500);
        // clickMenuItem reports whether the click was handled, so a missing or renamed menu item
        // fails here rather than at the class check below.
        assertTrue(shadowOf(host.activity()).clickMenuItem(R.id.action_settings));
        host.settle(1000);
        assertEquals(SettingsActivity.class, host.activity().getClass());
        // The cast fails if anything other than a CameraSettingsFragment sits in R.id.content.
        settings = (CameraSettingsFragment) host.activity().getFragmentManager().findFragmentById(R.id.content);
    }

    /** The next test gets a camera as it comes (this one's changes stay with the stopped one). */
    @After
    public void freshCamera() {
        // With the process stopped, the next connect starts from its initial state, with locating
        // false and the original file count.
        CameraStandInProcess.stop();
    }

    private static JSONObject camera() throws Exception {
        return CameraStandInProcess.state();
    }

    /** Taps the screen's row of the preference, as a finger would. */
    private void click(String key) throws Exception {
        // Categories are adapter items too, so every position is checked with instanceof before
        // its key is compared.
        ListView list = settings.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Preference
                    && key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                // Performing the click with a freshly built row view goes through the ListView
                // item-click path, the same route a tap takes. The position is passed as the id as
                // well.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                host.settle(300);
                return;
            }
        }
        // Naming the key makes a hidden or renamed row obvious, instead of a later failure on a
        // null dialog.
        throw new AssertionError("no row " + key);
    }

    private String summary(String key) {
        // String.valueOf turns a null summary into "null", so assertEquals compares text; an
        // unknown key still throws on findPreference's null.
        return String.valueOf(settings.findPreference(key).getSummary());
    }

    private static AlertDialog dialog() {
        // The cast assumes the support AlertDialog class; a framework dialog would throw
        // ClassCastException here.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsTheCameraGroupsWithTheirValues() throws Exception {
        openSettings("hawaii");
        List<String> categories = new ArrayList<>();
        for (int i = 0; i < settings.getPreferenceScreen().getPreferenceCount(); i++) {
            Preference p = settings.getPreferenceScreen().getPreference(i);
            if (p instanceof PreferenceCategory) categories.add(String.valueOf(p.getTitle()));
        }
        // Only the last three categories are pinned, so any groups the camera adds before them may
        // vary; a Video group must be absent for this protocol.
        assertEquals(Arrays.asList("Setup", "Wireless", "Camera info"), categories.subList(categories.size() - 3, categories.size()));
        assertFalse(categories.contains("Video"));
        assertEquals("NTSC", summary("57"));
        assertEquals(camera().getString("wifiSsid"), summary("GPCAMERA_NETWORK_NAME_ID"));
        assertEquals("HD4.02.05.00.00", summary("GPCAMERA_INFO_VERSION_ID"));
        assertEquals(host.activity().getString(R.string.battery_full), summary("GPCAMERA_BATTERY_LEVEL_ID"));
        // Changing the battery while the screen is open proves the summaries refresh live, and the
        // SSID check after it proves the refresh left other rows intact.
        CameraStandInProcess.control("battery 4");
        host.waitFor(() -> host.activity().getString(R.string.battery_charging).equals(summary("GPCAMERA_BATTERY_LEVEL_ID")));
        assertEquals(camera().getString("wifiSsid"), summary("GPCAMERA_NETWORK_NAME_ID"));
    }

    @Test
    public void toggleAndListChangeTheCamera() throws Exception {
        openSettings("hawaii");
        click("GPCAMERA_LOCATE_ID");
        host.waitFor(() -> camera().getBoolean("locating"));
        click("57");
        // Child 1 is the second option; the camera's setting 57 becoming 1 and the summary
        // becoming PAL show that the list index is the value sent.
        dialog().getListView().performItemClick(dialog().getListView().getChildAt(1), 1, 1);
        host.waitFor(() -> camera().getJSONObject("settings").getInt("57") == 1);
        assertEquals("PAL", summary("57"));
    }

    @Test
    public void renamesTheCameraAndSetsItsWifiAndClock() throws Exception {
        openSettings("hawaii");
        click("GPCAMERA_INFO_NAME_ID");
        ((EditText) dialog().findViewById(android.R.id.edit)).setText("Helmet cam");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.waitFor(() -> "Helmet cam".equals(camera().getString("name")));

        click("GPCAMERA_NETWORK_NAME_ID");
        AlertDialog wifi = dialog();
        ((EditText) wifi.findViewById(R.id.dialog_wifi_ap_ssid)).setText("HelmetCam");
        ((EditText) wifi.findViewById(R.id.dialog_wifi_ap_password)).setText("short");
        // The password lengths bound the accepted range: "short" (5 characters) and
        // "much-longer-than-15" (19) keep the button disabled, while "goodpass1" (9) enables it.
        assertFalse(wifi.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ((EditText) wifi.findViewById(R.id.dialog_wifi_ap_password)).setText("much-longer-than-15");
        assertFalse(wifi.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ((EditText) wifi.findViewById(R.id.dialog_wifi_ap_password)).setText("goodpass1");
        assertTrue(wifi.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        wifi.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.waitFor(() -> "HelmetCam".equals(camera().getString("wifiSsid")));
        assertEquals("goodpass1", camera().getString("wifiPassword"));

        // The value read is a zoneless LocalDateTime. The check allows 2 s around the expected 5 s
        // lead, so a 6 s difference passes and an 8 s one fails, leaving room for polling delay.
        click("GPCAMERA_SET_DATE_AND_TIME_ID");
        // the app sends its clock five seconds ahead
        host.waitFor(() -> Math.abs(Duration.between(LocalDateTime.now(),
                LocalDateTime.parse(camera().getString("dateTime"))).getSeconds() - 5) <= 2);

        click("GPCAMERA_LOCATE_ID");
        host.waitFor(() -> camera().getBoolean("locating"));
        // A second tap must switch locating off again, so the row acts as a toggle rather than a
        // one-shot command.
        click("GPCAMERA_LOCATE_ID");
        host.waitFor(() -> !camera().getBoolean("locating"));
    }

    @Test
    public void wifiNameStillSavesAfterTheScreenTurnsWithItsDialogOpen() throws Exception {
        openSettings("hawaii");
        click("GPCAMERA_NETWORK_NAME_ID");
        // Rotating recreates the activity, which is why the fragment is looked up again below.
        host.rotate("land");
        host.settle(500);
        settings = (CameraSettingsFragment) host.activity().getFragmentManager().findFragmentById(R.id.content);
        // the dialog as the user finds it, or opened again
        WifiApDialog shown = (WifiApDialog) host.activity().getFragmentManager().findFragmentByTag("wifi_ap_dialog");
        // Whether the dialog survives the turn is not asserted; either outcome is accepted, as
        // long as saving still reaches the camera.
        if (shown == null) {
            click("GPCAMERA_NETWORK_NAME_ID");
            shown = (WifiApDialog) host.activity().getFragmentManager().findFragmentByTag("wifi_ap_dialog");
        }
        // The fragment's own dialog is used rather than ShadowDialog's latest, which could still
        // be the one from before the turn.
        AlertDialog wifi = (AlertDialog) shown.getDialog();
        ((EditText) wifi.findViewById(R.id.dialog_wifi_ap_ssid)).setText("TurnedCam");
        ((EditText) wifi.findViewById(R.id.dialog_wifi_ap_password)).setText("goodpass1");
        wifi.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.waitFor(() -> "TurnedCam".equals(camera().getString("wifiSsid")));
    }

    @Test
    public void aRecycledSwitchRowLeavesTheSettingItShowedBefore() {
        // A bare Activity is enough here, because the check concerns only row recycling and needs
        // no camera.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GoProSwitchPreference first = new GoProSwitchPreference(activity);
        GoProSwitchPreference second = new GoProSwitchPreference(activity);
        first.setChecked(true);
        ListView parent = new ListView(activity);
        View row = first.getView(null, parent);
        // The row built for first is passed to second as its convertView, as a ListView does when
        // it recycles rows.
        second.getView(row, parent);
        assertTrue(first.isChecked());
        // The shared switch now shows second's unchecked state while first stays checked, so
        // rebinding a row must not write the widget's old state back into the preference that last
        // used it.
        assertFalse(((Switch) row.findViewById(R.id.switchWidget)).isChecked());
    }

    @Test
    public void deletesFilesAfterConfirmOnly() throws Exception {
        openSettings("hawaii");
        int files = camera().getJSONObject("files").length();
        // At least two files are needed so that deleting the last one leaves some behind, and
        // delete-all can still be told apart.
        assertTrue(files >= 2);
        click("GPCAMERA_DELETE_LAST_FILE_ID");
        assertEquals(host.activity().getString(R.string.message_dialog_delete_lastfile),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // A fixed wait rather than waitFor, because after Cancel nothing should change; the count
        // must still be the original one.
        host.settle(1000);
        assertEquals(files, camera().getJSONObject("files").length());

        click("GPCAMERA_DELETE_LAST_FILE_ID");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One confirmed delete removes exactly one file, for example 3 becomes 2.
        host.waitFor(() -> camera().getJSONObject("files").length() == files - 1);

        click("GPCAMERA_DELETE_ALL_FILES_ID");
        assertEquals(host.activity().getString(R.string.message_dialog_delete_all_files),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.waitFor(() -> camera().getJSONObject("files").length() == 0);
    }

    @Test
    public void sdCapacityShowsTheCardOrNotAvailable() throws Exception {
        openSettings("hawaii");
        click("GPCAMERA_SDCARD_CAPACITY_ID");
        ListView rows = dialog().findViewById(R.id.dialog_sd_list);
        // Four rows are expected. Rows 0 and 2 hold the photo and video counts; rows 1 and 3 are
        // not checked.
        assertEquals(4, rows.getAdapter().getCount());
        assertEquals(String.valueOf(camera().getInt("photosOnCard")), value(rows, 0));
        assertEquals(String.valueOf(camera().getInt("videosOnCard")), value(rows, 2));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // After this control command the controller is no longer ready, and the dialog must
        // collapse to a single not-available row.
        CameraStandInProcess.control("sdcard 3");
        host.waitFor(() -> !CameraController.getInstance().isReady());
        click("GPCAMERA_SDCARD_CAPACITY_ID");
        rows = dialog().findViewById(R.id.dialog_sd_list);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(host.activity().getString(R.string.sd_card_not_available),
                ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.dialog_exif_item_key)).getText().toString());
    }

    @Test
    public void olderCameraListsItsSetupFromTheModelFiles() throws Exception {
        // With the legacy protocol, setting keys carry the "camera/" prefix. Row 0 of the BS list
        // sends 0 and changes the summary from "100%" to "Off".
        openSettings("legacy");
        assertEquals("100%", summary("camera/BS"));
        click("camera/BS");
        dialog().getListView().performItemClick(dialog().getListView().getChildAt(0), 0, 0);
        host.waitFor(() -> camera().getJSONObject("settings").getInt("BS") == 0);
        assertEquals("Off", summary("camera/BS"));

        click("GPCAMERA_INFO_NAME_ID");
        ((EditText) dialog().findViewById(android.R.id.edit)).setText("Old cam");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.waitFor(() -> "Old cam".equals(camera().getString("name")));

        click("GPCAMERA_SET_DATE_AND_TIME_ID");
        host.waitFor(() -> Math.abs(Duration.between(LocalDateTime.now(),
                LocalDateTime.parse(camera().getString("dateTime"))).getSeconds() - 5) <= 2);
    }

    /**
     * Builds a new view for the row at the given position, without a convertView, and reads its
     * value TextView.
     */
    private static String value(ListView rows, int position) {
        return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(R.id.dialog_exif_item_value))
                .getText().toString();
    }
}
