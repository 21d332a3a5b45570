/*
 * Builds a vertical, bottom-aligned menu: the action buttons declared in the layout stay hidden,
 * and a main button created in code sits below them. Clicks on any of them come to onClick. The
 * main button toggles the actions' visibility, and an action click hides them. Then the clicked
 * view's id is passed to the FabClickListener, for the main button as well as for actions.
 */
package com.obnebex.common.view.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import at.fhooe.mc.gopro.free.R;

/**
 * A main floating action button (R.id.fab_expand_menu_button) under a stack of action buttons,
 * which are the FloatingActionButtons declared inside this view in the layout. Clicking the main
 * button expands or collapses the stack; clicking an action collapses it. Every click is reported
 * to the FabClickListener with the clicked button's id.
 */
public class FloatingActionsMenu extends LinearLayout implements View.OnClickListener {

    private final FloatingActionButton button;
    private FabClickListener listener;
    /**
     * Starts false, which matches the actions being set GONE in onFinishInflate.
     */
    private boolean expanded;

    public FloatingActionsMenu(Context context) {
        this(context, null);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        button = new FloatingActionButton(context);
        // This fixed id is how a FabClickListener tells the main button from the actions.
        button.setId(R.id.fab_expand_menu_button);
        button.setOnClickListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only children from the layout exist at this point, so each becomes a hidden action that
        // reports to this menu.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setOnClickListener(this);
            child.setVisibility(GONE);
        }
        // Added after the actions, so in the vertical layout it is always the bottom child.
        addView(button);
    }

    public FloatingActionButton getButton() {
        return button;
    }

    public void setOnFABClickListener(FabClickListener listener) {
        this.listener = listener;
    }

    public void collapse() {
        setExpanded(false);
    }

    private void setExpanded(boolean expanded) {
        this.expanded = expanded;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The main button stays visible in both states; only actions are toggled.
            if (child != button) {
                child.setVisibility(expanded ? VISIBLE : GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Clicking an action collapses the menu before the listener hears of it.
        if (view == button) {
            setExpanded(!expanded);
        } else {
            collapse();
        }
        // The listener is called for every click, after the visibility change.
        if (listener != null) {
            listener.onFabActionSelected(view.getId());
        }
    }
}
