/*
 * Handles a click in AppCompatListPreference's list: the chosen entry value goes through the
 * change listener and is stored only if it is accepted and the preference is persistent. The
 * dialog is dismissed in every case.
 */
package com.obnebex.gopro.view.settings;

import android.content.DialogInterface;

/**
 * Stores the value of the clicked list entry.
 */
class ListItemClickListener implements DialogInterface.OnClickListener {

    final AppCompatListPreference preference;

    ListItemClickListener(AppCompatListPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which >= 0 && preference.getEntryValues() != null) {
            String value = preference.getEntryValues()[which].toString();
            if (preference.callChangeListener(value)) {
                if (preference.isPersistent()) {
                    preference.setValue(value);
                }
            }
        }

        dialog.dismiss();
    }
}
