/*
 * Watches a list's scroll callbacks and turns them into hide or show calls on the button, plus the
 * same events to an optional ScrollCallback. Within one first visible item, it compares the top
 * child's pixel offset with the last one. When the first visible item changes, it compares item
 * positions instead. A list must be set before anything happens.
 */
package com.obnebex.common.view.fab;

import android.view.View;
import android.widget.AbsListView;

/**
 * Hides the button while the list scrolls down (towards later items) and shows it again when the
 * list scrolls back up. Moves shorter than the threshold are ignored.
 */
class FabScrollListener implements AbsListView.OnScrollListener {

    final FloatingActionButton fab;
    private ScrollCallback scrollCallback;
    private AbsListView listView;
    /**
     * A movement within one item must exceed this many pixels to count; it stays 0 until set, so
     * then any movement counts.
     */
    private int scrollThreshold;
    /**
     * Top of the first child at the last counted check, in pixels relative to the list.
     */
    private int lastScrollY;
    /**
     * Starts at 0, so the first callback at item 0 goes through the pixel comparison.
     */
    private int previousFirstVisibleItem;

    FabScrollListener(FloatingActionButton fab) {
        this.fab = fab;
    }

    void setScrollCallback(ScrollCallback scrollCallback) {
        this.scrollCallback = scrollCallback;
    }

    void setListView(AbsListView listView) {
        this.listView = listView;
    }

    void setScrollThreshold(int scrollThreshold) {
        this.scrollThreshold = scrollThreshold;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // An empty list, or no list set yet, gives nothing to measure.
        if (totalItemCount == 0 || listView == null) {
            return;
        }
        // Same top item: the direction comes from how far that item's top edge moved.
        if (firstVisibleItem == previousFirstVisibleItem) {
            int newScrollY = getTopItemScrollY();
            if (Math.abs(lastScrollY - newScrollY) > scrollThreshold) {
                // The top falling, e.g. from 0 to -30 with threshold 20, moves content up, which
                // means scrolling towards later items, so the button hides.
                if (lastScrollY > newScrollY) {
                    onScrollDown();
                } else {
                    onScrollUp();
                }
            }
            lastScrollY = newScrollY;
        } else {
            // A larger first position means later items came into view, which counts as scrolling
            // down whatever the distance.
            if (firstVisibleItem > previousFirstVisibleItem) {
                onScrollDown();
            } else {
                onScrollUp();
            }
            // The offset is re-read for the new top item, so the next pixel comparison starts from
            // this item.
            lastScrollY = getTopItemScrollY();
            previousFirstVisibleItem = firstVisibleItem;
        }
    }

    private int getTopItemScrollY() {
        View topChild = listView.getChildAt(0);
        // With no child laid out yet the offset counts as 0.
        return topChild == null ? 0 : topChild.getTop();
    }

    private void onScrollDown() {
        fab.hide();
        if (scrollCallback != null) {
            scrollCallback.onScrollDown();
        }
    }

    private void onScrollUp() {
        fab.show();
        if (scrollCallback != null) {
            scrollCallback.onScrollUp();
        }
    }
}
