/*
 * Spinner adapter for the action-mode toolbar. Its closed view is a shared text view showing how
 * many items are selected.
 */
package com.obnebex.gopro.view.selection;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import at.fhooe.mc.gopro.free.R;

class SelectAllAdapter extends ArrayAdapter<String> {

    final BaseActionModeListener baseActionModeListener;

    SelectAllAdapter (BaseActionModeListener listener, Context context, int resourceId, String[] objects)
    {
        super(context, resourceId, objects);
        baseActionModeListener = listener;
    }

    @Override
    public View getView (int position, View view, ViewGroup viewGroup) {

        // The view is built once per mode and stored on the listener, so every position and later
        // call returns the same view. That lets onItemCheckedStateChanged keep its text current.
        // The count text replaces the adapter's select-all string in that view.
        if (baseActionModeListener.selectionCountText == null) {
            baseActionModeListener.selectionCountText = (TextView) super.getView(position, view, viewGroup);
            String text = baseActionModeListener.context.getResources().getQuantityString(R.plurals.plural_camera_items_selected, baseActionModeListener.itemSource.getSelectedCount(), baseActionModeListener.itemSource.getSelectedCount());
            baseActionModeListener.selectionCountText.setText(text);
        }
        return baseActionModeListener.selectionCountText;
    }
}
