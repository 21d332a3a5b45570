/*
 * Backs a list of DynamicSetting rows and handles clicks on them. getView shows either the
 * setting's display value or a switch, depending on the widget type. Tapping a row opens a slider
 * dialog or a choice picker, each given this adapter as its SettingsListener, so their results
 * come back through onSettingChanged. Switch flips go through SettingToggleListener instead. Every
 * path ends in notifySettingChanged, which tells the outer listener and redraws the list.
 */
package com.obnebex.gopro.view.adapter;

import android.app.Activity;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.gopro.model.settings.DynamicSetting;
import com.obnebex.gopro.view.dialog.ChoicePicker;
import com.obnebex.gopro.view.dialog.ModeSliderDialog;
import com.obnebex.gopro.view.selection.SettingsListener;

import java.util.List;

public class SettingsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, SettingsListener {

    /**
     * One instance serves every switch row; it reads the row position from the switch's tag.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new SettingToggleListener(this);

    private SettingsListener listener;

    private Activity activity;

    /**
     * Package-private so SettingToggleListener can look up a row's setting.
     */
    List<DynamicSetting> settings;

    public SettingsAdapter(Activity activity, List<DynamicSetting> settings) {
        this.activity = activity;
        this.settings = settings;
    }

    /**
     * Forwards the changed setting to the listener, if any, and refreshes the list.
     */
    final void notifySettingChanged(DynamicSetting changed) {
        if (listener != null) {
            listener.onSettingChanged(changed);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onSettingChanged(DynamicSetting changed) {
        notifySettingChanged(changed);
    }

    public void setListener(SettingsListener l) {
        this.listener = l;
    }

    @Override
    public int getCount() {
        return settings.size();
    }

    @Override
    public Object getItem(int position) {
        return settings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        SettingViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.list_mode_setting, parent, false);
            holder = new SettingViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.ivIcon);
            holder.title = (TextView) view.findViewById(R.id.tvTitle);
            holder.option = (TextView) view.findViewById(R.id.tvOption);
            holder.toggle = (SwitchCompat) view.findViewById(R.id.swOption);
            view.setTag(holder);
        } else {
            holder = (SettingViewHolder) view.getTag();
        }

        DynamicSetting setting = (DynamicSetting) getItem(position);

        int drawable = setting.getIconId();
        // An icon id of -1 means no icon; clearing the drawable keeps a recycled row from showing
        // its old icon.
        if (drawable != -1) {
            holder.icon.setImageResource(drawable);
        } else {
            holder.icon.setImageDrawable(null);
        }

        holder.title.setText(setting.getTitle());

        // reset views
        holder.toggle.setVisibility(View.GONE);
        holder.option.setVisibility(View.GONE);
        // The listener is removed first so that rebinding a recycled switch is not taken as a user
        // flip that changes some other row's setting.
        holder.toggle.setOnCheckedChangeListener(null);

        switch (setting.getWidgetType()) {
            case Slider:
            case Select:
            case Button:
            // Any widget type not listed falls under default and shows its display value as text.
            default:
                holder.option.setVisibility(View.VISIBLE);
                holder.option.setText(setting.getDisplayValue());
                break;
            case Toggle:
                holder.toggle.setVisibility(View.VISIBLE);
                // The switch shows as on for any option id above 0. The listener is attached only
                // after setChecked, so binding never fires it.
                holder.toggle.setChecked(setting.getSelectedOptionId() > 0);
                holder.toggle.setOnCheckedChangeListener(checkedListener);
                holder.toggle.setTag(position);
                break;
        }

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DynamicSetting setting = (DynamicSetting) parent.getItemAtPosition(position);

        switch (setting.getWidgetType()) {
            case Slider:
                ModeSliderDialog sliderDialog = ModeSliderDialog.create(activity, this, setting);
                sliderDialog.show(activity.getFragmentManager().beginTransaction(), "dialog_setting_slider");
                break;
            case Select:
                ChoicePicker choicePicker = ChoicePicker.newInstance(activity, this, setting);
                choicePicker.show(activity.getFragmentManager().beginTransaction(), "dialog_setting_option");
                break;
            // A Button setting is reported as changed at once, with no dialog and no change to its
            // value here.
            case Button:
                notifySettingChanged(setting);
                break;
            // A row click does nothing for a Toggle row; only its switch changes it.
            default:
                break;
        }
    }

    /**
     * Left empty; the switches use checkedListener, not this adapter.
     */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
    }
}
