/*
 * Click listener for the storage screen's placeholder preference: any click opens the license
 * upgrade dialog for the owner's activity and reports the click as handled.
 */
package com.obnebex.gopro.view.camera;

import android.preference.Preference;

import com.obnebex.gopro.licensing.LicenseManager;

class StorageClickListener implements Preference.OnPreferenceClickListener {
    final StorageSettingsFragment owner;

    StorageClickListener(StorageSettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        LicenseManager.getInstance().showUpgradeDialog(owner.getActivity());
        return true;
    }
}
