/*
 * Base class for tab pages; the hooks do nothing unless a page overrides them.
 */
package com.obnebex.common.view.tabs;

import android.app.Fragment;

/**
 * Page of a TabPagerAdapter. The adapter calls onTabShown when the page's tab is selected and
 * onTabHidden when another tab is.
 */
public abstract class TabFragment extends Fragment {

    protected void onTabShown() {
    }

    protected void onTabHidden() {
    }
}
