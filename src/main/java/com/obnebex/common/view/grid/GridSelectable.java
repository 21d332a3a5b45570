/*
 * Adapter contract for the sticky header grid: a header id per item and a header view per
 * position.
 */
package com.obnebex.common.view.grid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Adapter of a StickyGridHeadersGridView: items with the same header id form a section, shown
 * under the header view of that id.
 */
public interface GridSelectable extends ListAdapter {

    /**
     * Positions with equal ids are one section; the grid rebuilds its header only when the id of
     * the first visible item changes.
     */
    long getHeaderId(int position);

    View getHeaderView(int position, View convertView, ViewGroup parent);
}
