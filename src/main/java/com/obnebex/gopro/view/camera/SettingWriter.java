/*
 * Camera action that ModeSettingsFragment builds for one changed setting and runs through
 * ActionTask. execute picks one of four branches from the setting's widget type, enabled state and
 * selection, and sends through the fragment's CameraController. It reports success as a boolean.
 */
package com.obnebex.gopro.view.camera;

import com.obnebex.gopro.analytics.Category;
import com.obnebex.gopro.analytics.EventTracker;
import com.obnebex.gopro.camera.CommandFlag;
import com.obnebex.gopro.api.CameraAction;
import com.obnebex.gopro.model.settings.DynamicSetting;
import com.obnebex.gopro.model.settings.SettingOption;
import com.obnebex.gopro.model.settings.WidgetType;

/**
 * Writes one changed setting to the camera. execute does the work and returns whether it
 * succeeded.
 */
class SettingWriter implements CameraAction {

    // ================================================================================
    // Final fields
    // ================================================================================

    final ModeSettingsFragment fragment;
    final DynamicSetting setting;

    // ================================================================================
    // Constructor
    // ================================================================================

    SettingWriter(final ModeSettingsFragment fragment, final DynamicSetting setting) {
        this.fragment = fragment;
        this.setting = setting;
    }

    // ================================================================================
    // CameraAction implementation
    // ================================================================================

    @Override
    public boolean execute() {
        // The branch order matters: Button settings come first, then enabled settings, then
        // disabled ones that still have a selection.
        SettingOption selected = setting.getSelectedOption();
        ModeSettingsFragment.LOG.info("Changing setting: " + setting.getTitle());

        boolean success;
        // A Button setting sends no value: it resets the current mode's protune settings, and on
        // success the list is rebuilt.
        if (setting.getWidgetType().equals(WidgetType.Button)) {
            EventTracker.getInstance().trackCategory(Category.ModeSetting, setting.getKey());

            success = fragment.camera.resetProtune(fragment.camera.getMode());
            if (success) {
                // bindAdapter touches the ListView, so the rebuild is posted to the UI thread
                // instead of running on the thread that executes this action.
                fragment.getActivity().runOnUiThread(new RefreshRunnable(this));
            }
        }
        else if (setting.isEnabled()) {
            EventTracker.getInstance().trackCategoryLabel(Category.ModeSetting, setting.getKey(), selected.getDisplayName());
            // The value is sent as its string form with FLAG_NONE, after an analytics event
            // labelled with the option's display name.
            success = fragment.camera.sendSettingWithFlag(selected.getSettingKey(),
                                                          String.valueOf(selected.getValue()),
                                                          CommandFlag.FLAG_NONE);
        }
        else if (selected != null) {
            // A disabled setting that has a selection is still written, through sendSettingValue
            // and without an analytics event.
            success = fragment.camera.sendSettingValue(selected.getSettingKey(), selected.getValue());
        }
        else {
            success = false;
            // The exception is created only to be logged; it is not thrown, and execute returns
            // false.
            ModeSettingsFragment.LOG.logException(new NullPointerException("Unable to write setting: "
                                                                           + setting.getKey()));
        }
        return success;
    }
}
