/*
 * Plain holder of a media row's views. All fields are public and are filled in by other code after
 * construction.
 */
package com.obnebex.gopro.view.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds a media row's child views, stored as the row's tag so the row can be reused.
 */
public class MediaItemViewHolder {
    public ImageView thumbnail;
    public ImageView typeIcon;
    public TextView description;
    public View loadingOverlay;
    public ImageView loadingDrawable;
    public View downloadOverlay;

    /**
     * The constructor is protected, so only subclasses or classes in this package can create
     * holders.
     */
    protected MediaItemViewHolder() {}
}
