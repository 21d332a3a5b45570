/*
 * Builds a preference screen from the camera model's setting groups and sends the user's changes
 * back to the camera. onCreate adds one category per group that is not excluded and creates a
 * widget for each visible setting. It also indexes every setting of those groups by key in
 * settingsById, which the change and click handlers use to find the setting behind a preference.
 * Changes go to the camera through ActionTask callbacks, and onResume and onPause pair up polling
 * with the settings and camera observers. Observer callbacks either rebuild the whole screen or
 * post fresh summaries to the name, firmware and battery preferences held in fields.
 */
package com.obnebex.gopro.view.camera;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v7.app.AlertDialog;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.common.log.Logger;
import com.obnebex.gopro.analytics.Category;
import com.obnebex.gopro.analytics.EventTracker;
import com.obnebex.gopro.camera.ActionTask;
import com.obnebex.gopro.model.CameraController;
import com.obnebex.gopro.model.RecordingTimes;
import com.obnebex.gopro.model.camera.CameraMessageType;
import com.obnebex.gopro.model.observer.EnumSetListener;
import com.obnebex.gopro.model.settings.DisplayHint;
import com.obnebex.gopro.model.settings.DynamicSetting;
import com.obnebex.gopro.model.settings.SettingOption;
import com.obnebex.gopro.model.settings.callbacks.SettingObserver;
import com.obnebex.gopro.view.dialog.SdCapacityDialog;
import com.obnebex.gopro.view.dialog.WifiApDialog;
import com.obnebex.gopro.view.settings.AppCompatListPreference;
import com.obnebex.gopro.view.settings.GoProSwitchPreference;
import com.obnebex.gopro.view.settings.ValidatedEditTextPreference;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraSettingsFragment extends PreferenceFragment
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener,
        EnumSetListener<CameraMessageType>, SettingObserver {

    private static final Logger LOG = Logger.create("CameraSettingsFragment");

    /**
     * Set from CameraController.getInstance() in onCreate and package-private, so callbacks such
     * as SaveTextCallback reach the model through their owner.
     */
    CameraController cameraModel;
    /**
     * Main-thread handler: summary updates are posted to it, and it is passed along when
     * registering settings listeners, removing them and sending commands.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    private PreferenceScreen preferenceScreen;
    /**
     * Holds whichever name preference createPreference built last, the network name entry or the
     * camera name entry; onSelectionChanged writes the camera name into its summary.
     */
    private Preference nameEditPreference;
    /**
     * These three readonly preferences are kept for live summary updates; each stays null while
     * its setting is not shown, which updatePreferenceSummary tolerates.
     */
    private Preference networkVersionPreference;
    private Preference batteryLevelPreference;
    private Preference infoVersionPreference;
    /**
     * Maps key to setting for every setting of a non-excluded group, visible or not; a later
     * setting with the same key replaces the earlier entry.
     */
    private Map<String, DynamicSetting> settingsById;
    /**
     * Settings in these groups never appear on this screen, so their keys are also absent from
     * settingsById.
     */
    private static final String[] excludedGroupKeys = new String[] {
            "GPCAMERA_GROUP_VIDEO",
            "GPCAMERA_GROUP_PHOTO",
            "GPCAMERA_GROUP_MULTI_SHOT",
            "GPCAMERA_GROUP_WIRELESS_CONTROLS"
    };

    /**
     * Walks the model's groups in the map's iteration order and skips groups that have no key or
     * an excluded key.
     */
    private void addCategories() {
        Map<DisplayHint, ArrayList<DynamicSetting>> settingGroups = cameraModel.getSettingGroups();

        for (DisplayHint group : settingGroups.keySet()) {
            if (isExcludedGroup(group.getGroupKey())) {
                continue;
            }

            addCategory(group, settingGroups.get(group));
        }
    }

    /**
     * Posting defers the change to the main thread, whatever thread delivered the update; a null
     * preference means that setting was never shown, and it is skipped.
     */
    private void updatePreferenceSummary(Preference preference, String value) {
        if (preference != null) {
            handler.post(new SummaryUpdateRunnable(this, preference, value));
        }
    }

    private void addCategory(DisplayHint category, ArrayList<DynamicSetting> settings) {
        PreferenceCategory preferenceCategory = new PreferenceCategory(getActivity());
        // The category is attached to the screen before children are added, because a detached
        // PreferenceGroup has no PreferenceManager to bind them to.
        preferenceScreen.addPreference(preferenceCategory);
        preferenceCategory.setTitle(category.getTitle());

        for (DynamicSetting setting : settings) {
            // Invisible settings are still indexed, so lookups by key keep working for them.
            settingsById.put(setting.getKey(), setting);

            if (setting.isVisible()) {
                preferenceCategory.addPreference(createPreference(setting));
            }
        }
    }

    /**
     * The dialog reports the saved result back through WifiApSaveCallback, which holds this
     * fragment.
     */
    private void showWifiApDialog(String title, String wifiName) {
        WifiApDialog.newInstance(title, wifiName,
            new WifiApSaveCallback(this)).show(getFragmentManager(), "wifi_ap_dialog");
    }

    /**
     * A linear match against excludedGroupKeys; for example "GPCAMERA_GROUP_PHOTO" returns true
     * and any other non-null key returns false.
     */
    private boolean isExcludedGroup(String key) {
        if (key != null) {
            for (String s : excludedGroupKeys) {
                if (key.equals(s)) {
                    return true;
                }
            }

            return false;
        }

        // groups without a key are skipped as well
        return true;
    }

    /**
     * Rebuilds the screen from scratch: clear it, inflate the container XML again, fetch the
     * screen again, then add the categories again. settingsById is not cleared, so its entries are
     * overwritten by key, and the readonly fields are reassigned as their preferences are
     * recreated.
     */
    private void reloadPreferences() {
            preferenceScreen.removeAll();
            addPreferencesFromResource(R.xml.settings_container);
            preferenceScreen = getPreferenceScreen();
            addCategories();
    }

    /**
     * Only the SD card capacity key has an action; other child keys do nothing here.
     */
    private void handleChildPreference(String key) {
        if (key.equals("GPCAMERA_SDCARD_CAPACITY_ID")) {
            showSdCardDialog();
        }
    }

    private void showSdCardDialog() {
        // The snapshot uses the model's values at click time, including its readiness flag.
        RecordingTimes times = new RecordingTimes(
                cameraModel.getRemainingVideo(),
                cameraModel.getRemainingPhotos(),
                cameraModel.getRemainingTime(),
                cameraModel.getRemainingRecord());
        times.setReady(cameraModel.isReady());
        SdCapacityDialog.create(times).show(getFragmentManager(), "sd_card_dialog");
    }

    /**
     * The exact key "GPCAMERA_DELETE_LAST_FILE_ID" picks the last-file title and message; any
     * other key gets the all-files texts. The positive button hands the same key to
     * DeleteConfirmListener.
     */
    private void showDeleteFilesDialog(String key) {
        int message = key.equals("GPCAMERA_DELETE_LAST_FILE_ID") ?
            R.string.message_dialog_delete_lastfile :
            R.string.message_dialog_delete_all_files;
        int title = key.equals("GPCAMERA_DELETE_LAST_FILE_ID") ?
            R.string.title_dialog_delete_last_item :
            R.string.title_dialog_delete_all_items;

        AlertDialog.Builder deleteDialog = new AlertDialog.Builder(
            getActivity(), R.style.Theme_ObneBex_AlertDialogStyle);
        deleteDialog.setTitle(title);
        deleteDialog.setMessage(message);
        deleteDialog.setPositiveButton(R.string.button_dialog_delete, new DeleteConfirmListener(this, key));
        deleteDialog.setNegativeButton(R.string.button_dialog_cancel, new DeleteCancelListener(this));
        deleteDialog.create().show();
    }

    @Override
    public void onSettingChanged(String key, SettingOption option) {
        // ignore
    }

    @Override
    public void onSettingsListChanged(String key, List<SettingOption> options) {
        // Rebuilding calls getActivity(), which is null while the fragment is detached, so updates
        // that arrive then are dropped.
        if (isAdded()) {
            reloadPreferences();
        }
    }

    @Override
    public void onBooleanSettingChanged(String key, boolean value) {
        if (isAdded()) {
            reloadPreferences();
        }
    }

    /**
     * Only General and GeneralExtended change what this screen shows; other message types are
     * ignored. For example, a set holding both posts four summary updates.
     */
    @Override
    public void onSelectionChanged(EnumSet<CameraMessageType> selection) {
        for (CameraMessageType item : selection) {
            switch (item) {
                case General:
                    updatePreferenceSummary(nameEditPreference, cameraModel.getCameraName());
                    updatePreferenceSummary(infoVersionPreference, cameraModel.getFirmwareRaw());
                    updatePreferenceSummary(networkVersionPreference,
                            cameraModel.getFirmwareString());
                    break;

                case GeneralExtended:
                    updatePreferenceSummary(batteryLevelPreference, cameraModel.getBatteryStateText());
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // add preferences
        addPreferencesFromResource(R.xml.settings_container);
        cameraModel = CameraController.getInstance();
        // Without a model the activity is finished and the screen is left empty; preferenceScreen
        // and settingsById stay unset.
        if (cameraModel == null) {
            LOG.warn("Fragment tries to resume without valid camera model, " +
                    "finishing");
            getActivity().finish();
        } else {
            preferenceScreen = getPreferenceScreen();
            settingsById = new HashMap<>();
            addCategories();
        }
    }

    /**
     * Undoes each registration made in onResume, so no polling or callbacks reach this fragment
     * while it is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        cameraModel.stopPolling();
        cameraModel.removeSettingsListener(this, handler);
        cameraModel.removeCameraObserver(this);
    }

    /**
     * Converts the preference's raw new value into a selection on the matching setting, then
     * tracks the choice and applies it on the camera in the background. Returning true lets the
     * preference store the new value; returning false rejects it.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        DynamicSetting setting = settingsById.get(preference.getKey());

        switch (setting.getWidgetType()) {
            case Toggle:
                // The switch reports a Boolean: true selects option id 1, false selects option id
                // 0.
                setting.selectOptionById(((Boolean) newValue) ? 1 : 0);
                break;

            case Select:
                // List entry values are the option values written as strings in createPreference,
                // so "3" selects option id 3.
                setting.selectOptionById(Integer.parseInt((String) newValue));
                preference.setSummary(setting.getSelectedOption().getDisplayName());
                break;

            case Readonly:
                // Rejecting the change leaves the preference unchanged, and nothing is sent to the
                // camera.
                return false;

            case EditText:
                // Edit texts are saved by their own tasks and return early, skipping tracking and
                // the generic apply. The tasks read the preference's text, which the preference
                // itself sets only after this returns.
                ((EditTextPreference) preference).setText((String) newValue);
                if (setting.getKey().equals("GPCAMERA_INFO_NAME_ID")) {
                    new ActionTask().execute(new SaveTextCallback(this, preference));
                } else {
                    new ActionTask().execute(
                            new SaveSettingCallback(this, setting, preference));
                }

                return true;

            default:
                // Other widget types treat the new value's string form as the setting's default
                // label.
                setting.setDefaultLabel(String.valueOf(newValue));
                preference.setSummary(setting.getSelectedOption().getDisplayName());
                break;
        }

        // Tracking runs only for the cases that fall out of the switch, and it logs the option
        // selected after the update.
        EventTracker.getInstance().trackCategoryLabel(Category.GeneralSetting,
                setting.getTitle(), setting.getSelectedOption().getDisplayName());
        new ActionTask().execute(new ApplySettingCallback(this, setting));
        return true;
    }

    /**
     * Returns true when the click is handled here. Only Child and Button preferences and the
     * network name entry get this listener from createPreference, so among those only ordinary
     * buttons reach the generic click task at the end.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        DynamicSetting setting = settingsById.get(preference.getKey());

        switch (setting.getWidgetType()) {
            case Button:
                if (setting.getKey().equals("GPCAMERA_SET_DATE_AND_TIME_ID")) {
                    // Date and time are sent as a direct command through the model instead of
                    // through the generic click task.
                    cameraModel.sendCommand(new SetDateTimeCallback(this), handler);
                    return true;
                }

                if (setting.getKey().equals("GPCAMERA_DELETE_LAST_FILE_ID") ||
                        setting.getKey().equals("GPCAMERA_DELETE_ALL_FILES_ID")) {
                    showDeleteFilesDialog(setting.getIdentifier());
                    return true;
                }

                break;

            case EditText:
                if (setting.getKey().equals("GPCAMERA_NETWORK_NAME_ID")) {
                    showWifiApDialog(cameraModel.getCameraSsid(), setting.getHint());
                    return true;
                }

                return true;

            case Child:
                handleChildPreference(setting.getKey());
                // Returning false leaves the click unhandled, so the preference's default click
                // behaviour still runs.
                return false;
        }

        // Reached by Button settings whose keys are not date/time or delete.
        new ActionTask().execute(new ButtonClickCallback(this, setting));
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        cameraModel.startPolling();
        cameraModel.addSettingsListener(this, handler);
        cameraModel.addCameraObserver(this);
    }

    /**
     * Chooses the widget class from the setting's widget type, fills in type-specific values, then
     * sets the shared title, key, change listener and icon. The network name entry returns early,
     * so it never gets a change listener and is edited only through the Wi-Fi dialog.
     */
    private Preference createPreference(DynamicSetting setting) {
        Preference newPreference = null;

        switch (setting.getWidgetType()) {
            case Toggle:
                newPreference = new GoProSwitchPreference(getActivity());
                break;

            case Select:
                newPreference = new AppCompatListPreference(getActivity());

                // create list
                int optionCount = setting.getAvailableOptions().size();
                CharSequence[] entries = new CharSequence[optionCount];
                CharSequence[] entryValues = new CharSequence[optionCount];

                for (int i = 0; i < optionCount; ++i) {
                    SettingOption option = setting.getAvailableOptions().get(i);
                    entries[i] = option.getDisplayName();
                    entryValues[i] = String.valueOf(option.getValue());
                }

                ((ListPreference) newPreference).setEntries(entries);
                ((ListPreference) newPreference).setEntryValues(entryValues);
                ((ListPreference) newPreference).setDialogTitle(setting.getTitle());
                ((ListPreference) newPreference).setValue(String.valueOf(
                        setting.getSelectedOptionId()));
                newPreference.setSummary(setting.getDisplayValue());
                break;

            case Readonly:
                newPreference = new Preference(getActivity());

                // Readonly settings with other keys get no summary and are not kept in a field.
                if (setting.getKey().equals("GPCAMERA_NETWORK_VERSION_ID")) {
                    newPreference.setSummary(cameraModel.getFirmwareString());
                    networkVersionPreference = newPreference;
                } else if (setting.getKey().equals("GPCAMERA_BATTERY_LEVEL_ID")) {
                    newPreference.setSummary(cameraModel.getBatteryStateText());
                    batteryLevelPreference = newPreference;
                } else if (setting.getKey().equals("GPCAMERA_INFO_VERSION_ID")) {
                    // The raw firmware value is written as a string here; later updates post it
                    // through updatePreferenceSummary.
                    newPreference.setSummary(String.valueOf(cameraModel.getFirmwareRaw()));
                    infoVersionPreference = newPreference;
                }

                break;

            case EditText:
                if (setting.getKey().equals("GPCAMERA_NETWORK_NAME_ID")) {
                    newPreference = new Preference(getActivity());
                    newPreference.setOnPreferenceClickListener(this);
                    newPreference.setSummary(cameraModel.getCameraSsid());
                    newPreference.setTitle(setting.getTitle());
                    newPreference.setKey(setting.getKey());

                    // -1 means the setting has no icon.
                    if (setting.getIconId() != -1) {
                        newPreference.setIcon(setting.getIconId());
                    }

                    nameEditPreference = newPreference;
                    return newPreference;
                }

                // Camera name and any other free-text settings use a dialog whose input is checked
                // by InputValidator before it is accepted.
                newPreference = new ValidatedEditTextPreference(getActivity());
                ((ValidatedEditTextPreference) newPreference).setDialogTitle(
                        setting.getTitle());

                if (setting.getKey().equals("GPCAMERA_INFO_NAME_ID")) {
                    newPreference.setSummary(
                            cameraModel.getCameraName());
                    ((ValidatedEditTextPreference) newPreference).setText(
                            cameraModel.getCameraName());
                    nameEditPreference = newPreference;
                }

                ((ValidatedEditTextPreference) newPreference).setValidator(
                        new InputValidator(this, setting));
                break;

            case Child:
            case Button:
                // Child and Button preferences carry no value of their own; only their click is
                // handled, in onPreferenceClick.
                newPreference = new Preference(getActivity());
                newPreference.setOnPreferenceClickListener(this);
                break;

            default:
                newPreference = new Preference(getActivity());
                break;
        }

        newPreference.setTitle(setting.getTitle());
        newPreference.setKey(setting.getKey());
        newPreference.setOnPreferenceChangeListener(this);

        // -1 means the setting has no icon.
        if (setting.getIconId() != -1) {
            newPreference.setIcon(setting.getIconId());
        }

        return newPreference;
    }

}
