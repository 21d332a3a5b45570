package com.obnebex.gopro.view.adapter;

import android.widget.TextView;

/**
 * Holds the name and value views of one row.
 */
class ExifItemViewHolder {
    public TextView name;
    public TextView value;
}
