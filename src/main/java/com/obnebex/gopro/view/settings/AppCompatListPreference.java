/*
 * Shows a ListPreference's choices in a themed appcompat AlertDialog instead of the framework one.
 * showDialog builds a single-choice list checked at the current value and hands clicks to
 * ListItemClickListener, which writes the chosen value back. showDialog also registers the
 * preference for activity destruction by reflection, so onActivityDestroy can dismiss a dialog
 * still on screen.
 */
package com.obnebex.gopro.view.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.util.AttributeSet;

import at.fhooe.mc.gopro.free.R;

import java.lang.reflect.Method;

/**
 * List preference showing its entries in an appcompat dialog.
 */
public class AppCompatListPreference extends ListPreference {

    /**
     * Null until showDialog first runs, then replaced by a new dialog on each call; getDialog
     * returns it.
     */
    private AppCompatDialog dialog;
    private Context context;

    public AppCompatListPreference(Context context) {
        super(context);
        this.context = context;
    }

    public AppCompatListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AppCompatDialog getAlertDialog() {
        return dialog;
    }

    @Override
    public Dialog getDialog() {
        return getAlertDialog();
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Opened to ListItemClickListener.
     */
    @Override
    protected boolean callChangeListener(Object newValue) {
        return super.callChangeListener(newValue);
    }

    /**
     * Custom setSummary mechanism to escape input containing '%'.
     */
    @Override
    public void setSummary(CharSequence summary) {
        // Each percent sign is doubled, so 50% becomes 50%%, which keeps it literal when the
        // summary is used as a format string; a null summary becomes the text null.
        super.setSummary(String.valueOf(summary).replaceAll("%", "%%"));
    }

    /**
     * Shows the entries in a themed single choice dialog.
     */
    @Override
    protected void showDialog(Bundle state) {
        if (getEntries() == null || getEntryValues() == null) {
            throw new IllegalStateException("ListPreference requires an entries array and an entryValues array.");
        }

        // Returns -1 when the value is null or not among the entry values, which leaves no item
        // checked.
        int preSelectedIndex = findIndexOfValue(getValue());

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_ObneBex_AlertDialogStyle)
                .setTitle(getDialogTitle())
                .setIcon(getDialogIcon())
                .setNegativeButton(context.getString(R.string.button_dialog_cancel), null)
                .setSingleChoiceItems(getEntries(), preSelectedIndex, new ListItemClickListener(this));

        PreferenceManager preferenceManager = getPreferenceManager();

        /* the destroy listener registration is not public, so it is called by reflection */
        try {
            Method method =
                    preferenceManager.getClass().getDeclaredMethod("registerOnActivityDestroyListener", PreferenceManager
                            .OnActivityDestroyListener.class);

            method.setAccessible(true);
            method.invoke(preferenceManager, this);
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        dialog = builder.create();

        if (state != null) {
            dialog.onRestoreInstanceState(state);
        }

        dialog.show();
    }
}
