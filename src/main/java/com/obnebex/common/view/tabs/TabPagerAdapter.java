/*
 * Switches between tab pages by hiding and showing fragments in one container, with no pager. Each
 * page is found by a tag built from the container id and the position. A page is created through
 * createFragment only when the manager has no fragment with that tag. setCurrentItem runs the
 * transaction at once, then calls the page hooks, then updates the tab layout.
 */
package com.obnebex.common.view.tabs;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.view.ViewGroup;

/**
 * Tabs without a pager: the current tab's fragment is shown inside the container view and the
 * others are kept hidden. Each fragment is created once, by createFragment, when its tab is first
 * selected.
 */
public abstract class TabPagerAdapter {

    private final ViewGroup container;
    private final FragmentManager fragmentManager;
    /**
     * -1 before any page is shown, so findFragment returns null and nothing is hidden the first
     * time.
     */
    private int currentIndex = -1;
    private SlidingTabLayout tabLayout;

    public TabPagerAdapter(Context context, ViewGroup container, FragmentManager fragmentManager) {
        this.container = container;
        this.fragmentManager = fragmentManager;
    }

    public abstract TabFragment createFragment(int position);

    public abstract int getCount();

    public CharSequence getPageTitle(int position) {
        return null;
    }

    /**
     * Icon of the tab; 0 for none.
     */
    public int getPageIconResId(int position) {
        return 0;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        setCurrentItem(index);
    }

    /**
     * Shows the fragment of the given tab and hides the current one.
     */
    public void setCurrentItem(int position) {
        // Repeated or out-of-range positions do nothing: no transaction is run and no hooks are
        // called.
        if (position == currentIndex || position < 0 || position >= getCount()) {
            return;
        }
        // Looking up by tag means a fragment already in the manager is reused instead of being
        // created twice.
        TabFragment previous = findFragment(currentIndex);
        TabFragment next = findFragment(position);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (previous != null) {
            transaction.hide(previous);
        }
        if (next == null) {
            next = createFragment(position);
            transaction.add(container.getId(), next, getTag(position));
        } else {
            transaction.show(next);
        }
        transaction.commit();
        // Runs the commit now, so the fragments are added or shown before the hooks below are
        // called.
        fragmentManager.executePendingTransactions();
        currentIndex = position;

        // The old page hears onTabHidden before the new one hears onTabShown.
        if (previous != null) {
            previous.onTabHidden();
        }
        next.onTabShown();
        if (tabLayout != null) {
            tabLayout.onTabSelected(position);
        }
    }

    void setTabLayout(SlidingTabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }

    private TabFragment findFragment(int position) {
        // Covers currentIndex -1, which has no fragment.
        if (position < 0) {
            return null;
        }
        return (TabFragment) fragmentManager.findFragmentByTag(getTag(position));
    }

    private String getTag(int position) {
        // The container id is part of the tag, so adapters on different containers in one manager
        // do not find each other's pages.
        return "tab:" + container.getId() + ":" + position;
    }
}
