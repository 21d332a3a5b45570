/*
 * Caches a mode row's label and icon, stored as the row's tag.
 */
package com.obnebex.gopro.view.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ModeViewHolder {

    TextView label;

    ImageView icon;
}
