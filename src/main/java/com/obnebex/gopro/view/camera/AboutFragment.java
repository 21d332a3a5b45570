/*
 * Tab fragment that inflates the about layout and fills its version text view with this app's
 * versionName from the package manager.
 */
package com.obnebex.gopro.view.camera;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.common.log.Logger;
import com.obnebex.common.view.tabs.TabFragment;

/**
 * About tab of AboutActivity: the app's name, version and links (its page, the support address).
 */
public class AboutFragment extends TabFragment {

    private static final Logger LOG = Logger.create("AboutFragment");

    /**
     * Factory used instead of calling the constructor. It takes no arguments, so the fragment
     * carries no arguments bundle.
     */
    public static TabFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        // If the lookup of the app's own package fails, the exception is only logged and the view
        // is returned with the version text the layout already holds.
        try {
            String version = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName;
            ((TextView) view.findViewById(R.id.about_version)).setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            LOG.logException(e);
        }
        return view;
    }
}
