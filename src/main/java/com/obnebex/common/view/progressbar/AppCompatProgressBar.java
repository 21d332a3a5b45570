/*
 * A ProgressBar subclass that adds no behaviour; each constructor passes its arguments straight to
 * ProgressBar, so it looks and acts like a plain ProgressBar with the given style.
 */
package com.obnebex.common.view.progressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Progress spinner of the detail screens.
 */
public class AppCompatProgressBar extends ProgressBar {

    public AppCompatProgressBar(Context context) {
        super(context);
    }

    public AppCompatProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppCompatProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
