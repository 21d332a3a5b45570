/*
 * Caches one setting row's views, stored as the row's tag.
 */
package com.obnebex.gopro.view.adapter;

import android.support.v7.widget.SwitchCompat;
import android.widget.ImageView;
import android.widget.TextView;

class SettingViewHolder {

    ImageView icon;

    TextView title;

    TextView option;

    SwitchCompat toggle;
}
