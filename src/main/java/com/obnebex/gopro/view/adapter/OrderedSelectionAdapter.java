/*
 * Keeps its own insertion-ordered set of positions, separate from the private set in
 * CheckableArrayAdapter, so the earliest selection can be found and trimmed; isItemSelected and
 * getSelectedCount read only the other set.
 */
package com.obnebex.gopro.view.adapter;

import android.content.Context;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class OrderedSelectionAdapter<E> extends CheckableArrayAdapter<E> {

    Set<Integer> selected = new LinkedHashSet<>();

    public OrderedSelectionAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    protected int getFirstSelected() {
        // Returns -1 when nothing is selected.
        return !selected.isEmpty() ? selected.iterator().next() : -1;
    }

    public boolean isFirstSelected(int position) {
        return !selected.isEmpty() && selected.contains(position) && selected.iterator().next().equals(position);
    }

    public boolean isSelected(int position) {
        return selected.contains(position);
    }

    public void select(int position) {
        // Re-adding a position that is already present leaves its place in the order unchanged.
        selected.add(position);
    }

    /**
     * Deselects all items that come before the given position in the iteration order.
     */
    protected void deselectUntil(int position) {
        Iterator<Integer> iterator = selected.iterator();
        // If position is not in the set, every entry is removed; with the order {4, 2, 7} and
        // position 7, the set ends as {7}.
        while (iterator.hasNext() && iterator.next() != position)
            iterator.remove();
    }

    protected void deselect(int position) {
        selected.remove(position);
    }
}
