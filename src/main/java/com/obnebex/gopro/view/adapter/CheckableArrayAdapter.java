/*
 * Array adapter that keeps a set of checked row positions and a selection-mode flag, so subclasses
 * can draw checked rows while the mode is on. Positions keep their insertion order. Entering or
 * leaving the mode always refreshes the list, and leaving it also empties the set.
 */
package com.obnebex.gopro.view.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.obnebex.common.view.grid.GridSelectable;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class CheckableArrayAdapter<E> extends ArrayAdapter<E> implements GridSelectable {

    private Set<Integer> selected = new LinkedHashSet<>();

    private boolean selectionMode;

    public CheckableArrayAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public void setSelected(int position, boolean select) {
        if (select) {
            selected.add(position);
        } else {
            selected.remove(position);
        }

        // Outside selection mode the set still changes but nothing is redrawn; selecting a
        // position twice keeps one entry.
        if (selectionMode) {
            notifyDataSetChanged();
        }
    }

    public void enterSelectionMode() {
        selectionMode = true;
        notifyDataSetChanged();
    }

    public void exitSelectionMode() {
        selected.clear();
        selectionMode = false;
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selected.size();
    }

    /**
     * Returns the live set, not a copy, so callers see later changes and can alter it.
     */
    public Set<Integer> getSelected() {
        return selected;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public boolean isItemSelected(int position) {
        return selected.contains(position);
    }
}
