/*
 * Caches a day header's text view as the recycled view's tag.
 */
package com.obnebex.gopro.view.adapter;

import android.widget.TextView;

public class HeaderViewHolder {
    public TextView headerText;

    protected HeaderViewHolder() {}
}
