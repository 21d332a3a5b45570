/*
 * Handles the toolbar spinner's select-all entry by logging a select-all event and selecting every
 * grid cell.
 */
package com.obnebex.gopro.view.selection;

import android.view.View;
import android.widget.AdapterView;

import com.obnebex.gopro.analytics.Action;
import com.obnebex.gopro.analytics.Category;
import com.obnebex.gopro.analytics.EventTracker;

class SelectAllItemSelectedListener implements AdapterView.OnItemSelectedListener{

    final BaseActionModeListener baseActionModeListener;

    SelectAllItemSelectedListener (BaseActionModeListener listener)
    {
        this.baseActionModeListener = listener;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Position -1 is ignored; it is the value written back below to clear the spinner after
        // each select-all, so that reset does not select everything again.
        if (position != -1) {
            EventTracker.getInstance().trackActionLabel(Category.Editing, Action.Select, "all");
            baseActionModeListener.gridView.selectAll();

            baseActionModeListener.spinner.setSelection(-1);

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
