package com.obnebex.gopro.view.settings;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.Switch;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.gopro.model.settings.DynamicSetting;

/**
 * SwitchPreference using a custom switch widget layout.
 */
public class GoProSwitchPreference extends SwitchPreference {

    /**
     * Listener interface to call the preference specific onPreferenceChange listener.
     */
    private final SwitchCheckedListener listener = new SwitchCheckedListener(this);

    /**
     * Every constructor installs the custom widget layout so onBindView can look up switchWidget
     * in it.
     */
    public GoProSwitchPreference(Context context) {
        super(context);
        setWidgetLayoutResource(R.layout.preference_switch_item);
    }

    public GoProSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.preference_switch_item);
    }

    public GoProSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWidgetLayoutResource(R.layout.preference_switch_item);
    }

    /**
     * Uses the same widget layout as the other constructors.
     */
    public GoProSwitchPreference(Context context, DynamicSetting setting) {
        super(context);
        setWidgetLayoutResource(R.layout.preference_switch_item);
    }

    /**
     * Opened to SwitchCheckedListener.
     */
    @Override
    protected boolean callChangeListener(Object newValue) {
        return super.callChangeListener(newValue);
    }

    /**
     * Bind the views from the layout to the preference.
     */
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        View checkView = view.findViewById(R.id.switchWidget);

        // The widget is synced from the stored value on every bind; only a Switch reports user
        // changes.
        if (checkView != null && checkView instanceof Checkable) {
            // A recycled row's switch still reports to the preference it was bound to before.
            if (checkView instanceof Switch) {
                ((Switch) checkView).setOnCheckedChangeListener(null);
            }
            ((Checkable) checkView).setChecked(isChecked());

            // The state is applied before attaching the listener, so on a fresh view the initial
            // sync is not reported as a change.
            if (checkView instanceof Switch) {
                ((Switch) checkView).setOnCheckedChangeListener(listener);
            }
        }
    }
}
