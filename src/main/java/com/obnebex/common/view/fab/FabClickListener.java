/*
 * Callback interface for clicks in a floating actions menu.
 */
package com.obnebex.common.view.fab;

/**
 * Told which button of a FloatingActionsMenu was clicked: the main button
 * (R.id.fab_expand_menu_button) or one of the actions, by view id.
 */
public interface FabClickListener {

    /**
     * viewId is the id of the clicked view, as given by getId.
     */
    void onFabActionSelected(int viewId);
}
