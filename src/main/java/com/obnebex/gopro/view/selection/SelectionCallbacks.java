/*
 * Hooks a host implements to follow selection start, delete confirmation, deletion completion and
 * selection end.
 */
package com.obnebex.gopro.view.selection;

public interface SelectionCallbacks {
    public void onSelectionStart();

    public void onDeleteConfirmed();

    public void onItemsDeleted();

    public void onSelectionEnd();
}
