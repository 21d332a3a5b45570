/*
 * Supplies a two-tab pager, with the about page at position 0 and the help page at position 1,
 * each titled from app string resources.
 */
package com.obnebex.gopro.view.adapter;

import android.app.FragmentManager;
import android.content.Context;
import android.view.ViewGroup;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.common.view.tabs.TabFragment;
import com.obnebex.common.view.tabs.TabPagerAdapter;
import com.obnebex.gopro.GoProCamSuite;
import com.obnebex.gopro.view.camera.AboutFragment;
import com.obnebex.gopro.view.camera.HelpFragment;

public class AboutPagerAdapter extends TabPagerAdapter {

    public AboutPagerAdapter(Context context, ViewGroup container, FragmentManager fragmentManager) {
        super(context, container, fragmentManager);
        // Opens on the about tab.
        this.setCurrentItem(0);
    }

    @Override
    public TabFragment createFragment(int i) {
        TabFragment fragment;
        switch (i) {
            case 0: {
                fragment = AboutFragment.newInstance();
            }
            break;
            // Any position other than 0 gets the help page; getCount keeps positions to 0 and 1.
            default: {
                fragment = HelpFragment.newInstance();
            }
            break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence title;
        switch (position) {
            case 0:
                // Titles come from the application context, not from the context passed to the
                // constructor.
                title = GoProCamSuite.getAppContext().getString(R.string.action_about);
                break;
            case 1:
                title = GoProCamSuite.getAppContext().getString(R.string.about_help);
                break;
            default:
                // A position outside 0 and 1 falls back to the parent's title.
                title = super.getPageTitle(position);
                break;
        }
        return title;
    }
}
