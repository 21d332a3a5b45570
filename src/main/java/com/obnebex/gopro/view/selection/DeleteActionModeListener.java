/*
 * A variant of the selection action mode for CameraMediaItem grids that deletes the selected items
 * locally instead of through DeleteTask. It shows a confirm dialog with the local-delete message
 * and with listeners typed to this class. Its deleteSelectedItems hands both a list and an array
 * of the selected items to DeleteLocalTask, so their records can be removed once the task
 * finishes.
 */
package com.obnebex.gopro.view.selection;

import android.app.FragmentManager;
import android.content.Context;
import android.view.ActionMode;
import android.view.MenuItem;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.common.view.grid.StickyGridHeadersGridView;
import com.obnebex.gopro.analytics.Action;
import com.obnebex.gopro.analytics.Category;
import com.obnebex.gopro.analytics.EventTracker;
import com.obnebex.gopro.model.media.CameraMediaItem;
import com.obnebex.gopro.view.adapter.CheckableArrayAdapter;
import com.obnebex.gopro.view.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class DeleteActionModeListener extends BaseActionModeListener<CameraMediaItem> {

    public DeleteActionModeListener(Context context, FragmentManager fragmentManager, int menuResId, StickyGridHeadersGridView gridView, CheckableArrayAdapter<CameraMediaItem> adapter) {
        super(context, fragmentManager, menuResId, gridView, adapter);

    }

    @Override
    protected void deleteSelectedItems()
    {
        // Same single/multi/all analytics labelling as the base class: one selected, fewer than
        // all, or everything.
        if (itemSource.getSelectedCount() == 1) EventTracker.getInstance().trackActionLabel(Category.Editing, Action.Delete, "single");
        else if (itemSource.getSelectedCount() < itemSource.getCount()) EventTracker.getInstance().trackActionLabel(Category.Editing, Action.Delete, "multi");
        else EventTracker.getInstance().trackActionLabel(Category.Editing, Action.Delete, "all");


        List<CameraMediaItem> items = new ArrayList<CameraMediaItem>();
        for (int i : itemSource.getSelected()) {
            // No cast is needed because the adapter is typed to CameraMediaItem.
            items.add(itemSource.getItem(i));
        }
        CameraMediaItem[] itemsArray = new CameraMediaItem[itemSource.getSelectedCount()];
        items.toArray(itemsArray);
        // The list goes to the constructor for the record cleanup after the task; the array is the
        // task's input.
        new DeleteLocalTask(this, context, items).execute(itemsArray);
    }


    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

        boolean result = false;
        // Unlike DownloadActionModeListener, ids other than action_delete are not passed to the
        // base class and return false.
        switch (item.getItemId()) {
            case R.id.action_delete:
            {
                ConfirmDialog dialog = ConfirmDialog.newInstance(context);
                dialog.setTitle(context.getResources().getQuantityString(R.plurals.plural_delete, itemSource.getSelectedCount(), itemSource.getSelectedCount()))
                        .setMessageRes(R.string.message_dialog_delete_local)
                        .setPositiveButtonRes(R.string.button_dialog_delete, new DeleteConfirmListener(this))
                        .setNegativeButtonRes(R.string.button_dialog_cancel, new DeleteCancelListener(this));
                dialog.show(fragmentManager, "delete");


                result = true;
                break;
            }
            default:
                break;
        }

        return result;
    }

}
