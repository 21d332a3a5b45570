/*
 * Drives the multi-choice action mode of a sticky-header grid. It mirrors each checked cell into a
 * checkable adapter. It shows a custom toolbar whose spinner displays the selection count and
 * offers select-all, and it handles the delete action. Delete goes through a confirm dialog whose
 * positive listener notifies the callback, calls deleteSelectedItems to queue a background delete
 * task and finishes the mode. The helper listeners, adapter and task in this package read and
 * write the package-private and protected fields here, so those fields are their shared state.
 * Subclasses override deleteSelectedItems and onActionItemClicked to change delete or add actions.
 */
package com.obnebex.gopro.view.selection;

import android.app.FragmentManager;
import android.content.Context;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.common.view.grid.StickyGridHeadersGridView;
import com.obnebex.common.view.toolbar.SelectAgainSpinner;
import com.obnebex.gopro.analytics.Action;
import com.obnebex.gopro.analytics.Category;
import com.obnebex.gopro.analytics.EventTracker;
import com.obnebex.gopro.model.media.CameraMediaItem;
import com.obnebex.gopro.view.adapter.CheckableArrayAdapter;
import com.obnebex.gopro.view.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class BaseActionModeListener<E> implements AbsListView.MultiChoiceModeListener {

    /**
     * Package-private so SelectAllItemSelectedListener can call selectAll on it.
     */
    final StickyGridHeadersGridView gridView;
    /**
     * Set in onCreateActionMode and set back to null in onDestroyActionMode, so it is null
     * whenever no mode is active.
     */
    protected ActionMode actionMode;

    protected final CheckableArrayAdapter<E> itemSource;
    protected final FragmentManager fragmentManager;
    private final int menuResId;
    protected final Context context;
    protected SelectionCallbacks callback;
    private View toolbarView;
    /**
     * Shared with SelectAllAdapter and SelectAllItemSelectedListener; selectionCountText stays
     * null until the spinner first asks SelectAllAdapter for its view.
     */
    SelectAgainSpinner spinner;
    TextView selectionCountText;

    public BaseActionModeListener(Context context, FragmentManager fragmentManager, int menuResId, StickyGridHeadersGridView gridView, CheckableArrayAdapter<E> adapter) {
        this.context = context;
        this.menuResId = menuResId;
        this.gridView = gridView;
        this.itemSource = adapter;
        this.fragmentManager = fragmentManager;
    }

    public void setCallback(SelectionCallbacks callback) {
        this.callback = callback;
    }

    /**
     * Null-safe, so it can be called when no mode is open; finishing the mode leads to
     * onDestroyActionMode.
     */
    public void finishActionMode()
    {
        if (actionMode != null)
        {
            actionMode.finish();
        }
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed here; the menu is built
        // once in onCreateActionMode.
        return false;
    }

    /**
     * Default delete path: each selected element is cast to CameraMediaItem and the whole
     * selection is handed to a DeleteTask.
     */
    protected void deleteSelectedItems()
    {
        // The analytics label comes from the selection size: exactly one gives single, fewer than
        // all gives multi, and anything else gives all. With 5 items, 3 selected gives multi and 5
        // gives all. 1 of 1 gives single because that test comes first, and 0 of 5 gives multi.
        if (itemSource.getSelectedCount() == 1) EventTracker.getInstance().trackActionLabel(Category.Editing, Action.Delete, "single");
        else if (itemSource.getSelectedCount() < itemSource.getCount()) EventTracker.getInstance().trackActionLabel(Category.Editing, Action.Delete, "multi");
        else EventTracker.getInstance().trackActionLabel(Category.Editing, Action.Delete, "all");


        List<CameraMediaItem> items = new ArrayList<CameraMediaItem>();
        for (int i : itemSource.getSelected()) {
            items.add((CameraMediaItem)itemSource.getItem(i));
        }
        // The array is sized to the selection count so toArray fills it in place; DeleteTask takes
        // the items as its varargs.
        CameraMediaItem[] itemsArray = new CameraMediaItem[itemSource.getSelectedCount()];
        items.toArray(itemsArray);
        new DeleteTask(this, context).execute(itemsArray);
    }


    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

        boolean result = false;
        // Only action_delete is handled, and the delete itself waits for the dialog's positive
        // button; any other id returns false.
        switch (item.getItemId()) {
            case R.id.action_delete:
            {

                ConfirmDialog dialog = ConfirmDialog.newInstance(context);
                // The plural form is chosen by the selection count and the same count is formatted
                // into it, so 3 selected picks the plural form with 3 filled in.
                dialog.setTitle(context.getResources().getQuantityString(R.plurals.plural_delete, itemSource.getSelectedCount(), itemSource.getSelectedCount()))
                        .setMessageRes(R.string.message_dialog_delete)
                        .setPositiveButtonRes(R.string.button_dialog_delete, new SelectionDeleteConfirmListener(this))
                        .setNegativeButtonRes(R.string.button_dialog_cancel, new SelectionCancelListener(this));
                dialog.show(fragmentManager, "delete");

                result = true;


                break;
            }
            default:
                break;
        }

        return result;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Order: notify the callback, inflate the given menu, switch the adapter into selection
        // mode, then keep the mode so finishActionMode and the dialog listeners can reach it.
        if (callback != null)
        {
            callback.onSelectionStart();
        }
        MenuInflater menuInflater = mode.getMenuInflater();
        menuInflater.inflate(menuResId, menu);

        itemSource.enterSelectionMode();
        actionMode = mode;

        toolbarView = LayoutInflater.from(context).inflate(R.layout.toolbar_spinner, null, false);
        toolbarView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        spinner = (SelectAgainSpinner)toolbarView.findViewById(R.id.toolbar_spinner);

        // Cleared so that SelectAllAdapter builds a new count view for this mode rather than
        // returning one from an earlier mode.
        selectionCountText = null;
        // The only entry is the select-all label, but SelectAllAdapter shows the count view in the
        // closed spinner instead.
        ArrayAdapter<String> adapter = new SelectAllAdapter(this, context, R.layout.toolbar_spinner_item_actionbar, new String[]{context.getString(R.string.camera_items_select_all)});

        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner

        spinner.setAdapter(adapter);
        // Choosing the entry selects every grid cell.
        spinner.setOnItemSelectedListener(new SelectAllItemSelectedListener(this));

        // Returning true lets the action mode start.
        actionMode.setCustomView(toolbarView);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Same single/multi/all labelling as deleteSelectedItems, logged as a select event
        // whenever the mode ends, including after a confirmed delete.
        if (itemSource.getSelectedCount() == 1) EventTracker.getInstance().trackActionLabel(Category.Editing, Action.Select, "single");
        else if (itemSource.getSelectedCount() < itemSource.getCount()) EventTracker.getInstance().trackActionLabel(Category.Editing, Action.Select, "multi");
        else EventTracker.getInstance().trackActionLabel(Category.Editing, Action.Select, "all");

        if (callback != null)
        {
            callback.onSelectionEnd();
        }

        // Leaves selection mode and drops the mode reference, so finishActionMode does nothing
        // until the next mode starts.
        itemSource.exitSelectionMode();
        actionMode = null;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int pos,
                                          long id, boolean checked) {
        // Keeps the adapter's selection in step with the grid's checked state before the count
        // below is read.
        itemSource.setSelected(pos, checked);

        // The count view exists only once SelectAllAdapter has built it; before that there is
        // nothing to update.
        if (selectionCountText != null) {
            String text = context.getResources().getQuantityString(R.plurals.plural_camera_items_selected, itemSource.getSelectedCount(), itemSource.getSelectedCount());
            selectionCountText.setText(text);
        }
    }

}
