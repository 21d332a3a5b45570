/*
 * Supplies the two tabs of the camera screen: position 0 is the remote-control fragment and
 * position 1 the media browser, each with a fixed title and an icon.
 */
package com.obnebex.gopro.view.adapter;

import android.app.FragmentManager;
import android.content.Context;
import android.view.ViewGroup;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.common.view.tabs.TabFragment;
import com.obnebex.common.view.tabs.TabPagerAdapter;
import com.obnebex.gopro.view.camera.CameraBrowserFragment;
import com.obnebex.gopro.view.camera.CameraControlFragment;

public class CameraTabsAdapter extends TabPagerAdapter {

    public CameraTabsAdapter(Context context, ViewGroup container, FragmentManager fragmentManager) {
        super(context, container, fragmentManager);
        // Starts on the Remote tab.
        setCurrentItem(0);
    }



    @Override
    public TabFragment createFragment(int position) {
        switch (position) {
            case 0:
                return CameraControlFragment.newInstance();
            case 1:
            // Any index other than 0 also yields the browser fragment.
            default:
                return CameraBrowserFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        // Must match the positions handled in the switches of this class.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "Remote";
            case 1:
                return "Browse";
            // Positions other than 0 and 1 fall back to the superclass title.
            default: return super.getPageTitle(position);
        }
    }

    @Override
    public int getPageIconResId(int position) {
        switch (position) {
            case 0:
                return R.drawable.ic_remotecontrol_white;
            case 1:
                return R.drawable.ic_mediagallery_white;
        }

        return super.getPageIconResId(position);
    }
}
