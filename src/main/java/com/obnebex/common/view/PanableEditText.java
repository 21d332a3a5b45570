/*
 * An EditText that gives up focus when the user finishes typing. Each constructor registers an
 * EditorActionHandler that hides the keyboard and clears focus on enter or done, and a back key
 * seen before the input method also clears focus.
 */
package com.obnebex.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class PanableEditText extends EditText {
    public PanableEditText(Context context) {
        super(context);
        setOnEditorActionListener(new EditorActionHandler(this));
    }

    public PanableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnEditorActionListener(new EditorActionHandler(this));
    }

    public PanableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnEditorActionListener(new EditorActionHandler(this));
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            clearFocus();
        // Focus is cleared without consuming the back key, and the superclass result is returned
        // unchanged.
        return super.onKeyPreIme(keyCode, event);
    }
}
