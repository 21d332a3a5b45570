/*
 * Hides the soft keyboard and clears focus from a PanableEditText when the editor reports an enter
 * or done action. Each PanableEditText constructor installs one of these on itself.
 */
package com.obnebex.common.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class EditorActionHandler implements TextView.OnEditorActionListener {
    final PanableEditText editText;
    EditorActionHandler(PanableEditText editText) {
        this.editText = editText;
    }
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // done when the action id is the enter key code or the IME "done" action
        boolean handled = false;
        if ((actionId == KeyEvent.KEYCODE_ENTER) ||
                (actionId == EditorInfo.IME_ACTION_DONE)) {
            InputMethodManager imm =
                    (InputMethodManager)editText.getContext().
                            getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            editText.clearFocus();
            // Returning true consumes the action, while any other action id returns false so the
            // editor's default handling still runs.
            handled = true;
        }
        return handled;
    }
}
