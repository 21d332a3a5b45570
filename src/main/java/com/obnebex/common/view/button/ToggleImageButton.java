/*
 * Keeps a checked flag for an image button and exposes it through Checkable. A change of that flag
 * rebuilds the drawable state, so selector drawables can show the on state, and then notifies the
 * listener. Clicks are handled by a ToggleClickListener created in the constructor.
 */
package com.obnebex.common.view.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageButton;

/**
 * Image button that flips between on and off on each click; the on state shows as the checked
 * drawable state and is reported to the OnToggleChangeListener.
 */
public class ToggleImageButton extends ImageButton implements Checkable {

    /**
     * Merged into the drawable state while checked, so state_checked items of a selector match.
     */
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean checked;
    private OnToggleChangeListener onToggleChangeListener;

    public ToggleImageButton(Context context) {
        this(context, null);
    }

    public ToggleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The click listener is installed here, so a button built from either constructor gets it.
        setOnClickListener(new ToggleClickListener(this));
    }

    public void setOnToggleChangeListener(OnToggleChangeListener listener) {
        this.onToggleChangeListener = listener;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the same value again neither redraws nor calls the listener, so the listener
        // hears only real changes, whether they come from a click or from code.
        if (this.checked != checked) {
            this.checked = checked;
            // Makes Android call onCreateDrawableState again, so the new checked value reaches the
            // drawable.
            refreshDrawableState();
            if (onToggleChangeListener != null) {
                onToggleChangeListener.onToggled(this, checked);
            }
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved because mergeDrawableStates writes into free space in this
        // array and needs room for state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
