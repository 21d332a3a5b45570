/*
 * Builds the download storage location list from the device's storage directories and picks the
 * first entry when nothing is stored yet. Each resume shows either the location choice or a
 * placeholder that opens the upgrade dialog, depending on whether the ProPack product is owned.
 */
package com.obnebex.gopro.view.camera;

import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.gopro.licensing.LicenseManager;
import com.obnebex.gopro.licensing.Product;
import com.obnebex.gopro.view.settings.AppCompatListPreference;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageSettingsFragment extends PreferenceFragment {

    private AppCompatListPreference storageLocationPreference;
    private Preference dummyPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.download_settings_container);

        storageLocationPreference = (AppCompatListPreference) findPreference(getString(R.string.setting_key_storage_location));
        dummyPreference= findPreference("dummy");
        File[] dirs;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dirs = getActivity().getExternalMediaDirs();
            if (dirs != null) {
                // Slot 0 is always replaced by the primary external storage directory, so the
                // first entry is a general storage root, not an app-specific folder.
                dirs[0] = Environment.getExternalStorageDirectory();
            } else {
                dirs = new File[] {
                        Environment.getExternalStorageDirectory()
                };
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dirs = getActivity().getExternalFilesDirs(null);
            if (dirs != null) {
                dirs[0] = Environment.getExternalStorageDirectory();
            } else {
                dirs = new File[] {
                        Environment.getExternalStorageDirectory()
                };
            }
        } else {
            dirs = new File[] {
                    Environment.getExternalStorageDirectory()
            };
        }

        // Titles and values are added together, so index k of one always matches index k of the
        // other.
        List<String> titles = new ArrayList<>();
        List<String> values = new ArrayList<>();

        for (int i = 0; i < dirs.length; i++) {
            // Null slots are skipped, but numbering keeps the array index; for example, {a, null,
            // c} gives "internal" and "external" + 2.
            if (dirs[i] != null) {
                if (i == 0) {
                    titles.add(getString(R.string.setting_storage_internal));
                } else {
                    titles.add(getString(R.string.setting_storage_external) + i);
                }

                values.add(dirs[i].getAbsolutePath());
            }
        }


        String[] entryTitles = new String[titles.size()];
        titles.toArray(entryTitles);
        String[] entryValues = new String[values.size()];
        values.toArray(entryValues);
        storageLocationPreference.setEntries(entryTitles);
        storageLocationPreference.setEntryValues(entryValues);

        // With no stored value, the first directory, the primary storage root, becomes the
        // default.
        if (storageLocationPreference.getValue() == null) {
            storageLocationPreference.setValueIndex(0);
        }


        // The placeholder is wired up here; onResume decides whether it stays visible.
        dummyPreference.setOnPreferenceClickListener(new StorageClickListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();

        PreferenceCategory category = (PreferenceCategory) findPreference(
                getString(R.string.setting_key_category_app));

        // Entitled users keep the location list and lose the placeholder; everyone else keeps only
        // the placeholder. This runs on every resume, so a new entitlement takes effect when the
        // screen is shown again.
        if (LicenseManager.getInstance().isEntitled(Product.ProPack)) {
            category.removePreference(dummyPreference);
        } else {
            category.removePreference(storageLocationPreference);
        }
    }
}
