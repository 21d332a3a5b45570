/*
 * Turns a flip of a settings switch into an option change on the matching DynamicSetting, then
 * reports it through the adapter, which tells its listener and redraws the list.
 */
package com.obnebex.gopro.view.adapter;

import android.widget.CompoundButton;

import com.obnebex.gopro.model.settings.DynamicSetting;

class SettingToggleListener implements CompoundButton.OnCheckedChangeListener {

    final SettingsAdapter adapter;

    SettingToggleListener(SettingsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        Object tag = compoundButton.getTag();

        // The tag is the row position set by SettingsAdapter.getView; a switch without a tag is
        // ignored.
        if (tag != null) {
            Integer position = (Integer) tag;
            DynamicSetting setting = adapter.settings.get(position);
            // TODO: is id 1 always on and id 0 always off?
            int settingSelectedOptionId = checked ? 1 : 0;
            setting.selectOptionById(settingSelectedOptionId);
            adapter.notifySettingChanged(setting);
        }
    }
}
