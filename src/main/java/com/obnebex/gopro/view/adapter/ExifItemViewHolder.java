package com.obnebex.gopro.view.adapter;

import android.widget.TextView;

/**
 * Holds the key and value views of one row.
 */
class ExifItemViewHolder {
    public TextView key;
    public TextView value;
}
