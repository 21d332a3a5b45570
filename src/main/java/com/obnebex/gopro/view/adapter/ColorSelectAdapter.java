package com.obnebex.gopro.view.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import at.fhooe.mc.gopro.free.R;

/**
 * Extension of the base class with additional color selection fields.
 */
public abstract class ColorSelectAdapter extends BaseAdapter {

    private final Context context;

    private int accentColor;

    private int normalColor;

    /**
     * -1 means no item is selected.
     */
    private int selection;

    /**
     * Public constructor that implicitly sets up color values using the specified context.
     *
     * @param context
     */
    public ColorSelectAdapter(Context context) {
        this.context = context;
        accentColor = context.getResources().getColor(R.color.material_accent_overlay);
        normalColor = context.getResources().getColor(R.color.material_primary_inverse);
        // Starts with no selection.
        selection = -1;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Sets the position of the current selected item and/or if any item is selected currently.
     *
     * @param position
     * @param isSelected
     */
    public void setSelection(int position, boolean isSelected) {
        // When isSelected is false, the selection is cleared whatever position is passed.
        if (isSelected) {
            selection = position;
        } else {
            selection = -1;
        }
        // Rows pick their colors from getSelection() in getView, so every row is redrawn.
        notifyDataSetChanged();
    }

    public int getSelection() {
        return selection;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public int getNormalColor() {
        return normalColor;
    }

}
