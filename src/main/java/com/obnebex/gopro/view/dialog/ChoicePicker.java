/*
 * Single-choice dialog for one DynamicSetting. newInstance stores the context, listener and
 * setting in fields, and onCreateDialog builds an AlertDialog whose rows are the options' display
 * names, with the current option checked. Two parallel arrays hold display labels and value
 * strings at the same indexes, so a label's position gives its value. onItemClick maps a clicked
 * label back to its value, selects that option on the setting, tells the listener and closes.
 */
package com.obnebex.gopro.view.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.AdapterView;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.gopro.model.settings.DynamicSetting;
import com.obnebex.gopro.model.settings.SettingOption;
import com.obnebex.gopro.view.selection.SettingsListener;

/**
 * Simple choice dialog, displays a list of options and lets the user pick one
 */
public class ChoicePicker extends DialogFragment implements AdapterView.OnItemClickListener {
    /**
     * Held only in fields, not in the arguments, so a recreated dialog has them unset.
     */
    SettingsListener listener;
    DynamicSetting setting;
    CharSequence[] displayLabels;
    CharSequence[] valueLabels;

    private Context context;

    public static ChoicePicker newInstance(Context context, SettingsListener listener, DynamicSetting setting) {
        ChoicePicker choicePicker = new ChoicePicker();
        choicePicker.init(context, listener, setting);
        return choicePicker;
    }

    private void init(Context context, SettingsListener listener, DynamicSetting setting) {
        this.context = context;
        this.setting = setting;
        this.listener = listener;
    }

    public AppCompatDialog createChoiceDialog(Bundle savedInstanceState) {
        // Collect display names and values of all options
        int maxOptions = setting.getAvailableOptions().size();
        this.displayLabels = new CharSequence[maxOptions];
        this.valueLabels = new CharSequence[maxOptions];
        for (int i = 0; i < maxOptions; i++) {
            SettingOption currentOption = setting.getAvailableOptions().get(i);
            this.displayLabels[i] = currentOption.getDisplayName();
            // Values are kept as text so that lookups compare strings, for example a value of 3 is
            // stored as "3".
            this.valueLabels[i] = String.valueOf(currentOption.getValue());
        }
        // -1 when the selected id matches no option; AlertDialog then leaves every row unchecked.
        int optionIndex = indexOfValue(String.valueOf(setting.getSelectedOptionId()));
        return new android.support.v7.app.AlertDialog.Builder(context, R.style.Theme_ObneBex_AlertDialogStyle)
                .setTitle(setting.getTitle())
                .setNegativeButton(context.getString(R.string.button_dialog_cancel), null)
                .setSingleChoiceItems(displayLabels, optionIndex, new ChoiceClickListener(this)).create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (e.g. after a configuration change) without newInstance's fields.
        if (setting == null) {
            // Turning the dialog off before dismissing keeps onCreateDialog from running and
            // reading the null setting.
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createChoiceDialog(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        String selectedOption = (String) adapterView.getItemAtPosition(position);
        // Label to index to value text to int: a label found at index 2 whose value text is "5"
        // selects option id 5.
        setting.selectOptionById(Integer.parseInt(String.valueOf(valueLabels[indexOfLabel(selectedOption)])));
        if (listener != null) listener.onSettingChanged(setting);
        dismiss();
    }

    /**
     * Searches from the end, so with duplicate labels the last index wins; returns -1 for a null
     * value or before the arrays exist.
     */
    final int indexOfLabel(String value) {
        if (value != null && displayLabels != null) {
            for (int i = displayLabels.length - 1; i >= 0; i--)
                if (displayLabels[i].equals(value))
                    return i;
        }
        return -1;
    }

    private int indexOfValue(String value) {
        if (value != null && valueLabels != null) {
            for (int i = valueLabels.length - 1; i >= 0; i--)
                if (valueLabels[i].equals(value))
                    return i;
        }
        return -1;
    }
}
