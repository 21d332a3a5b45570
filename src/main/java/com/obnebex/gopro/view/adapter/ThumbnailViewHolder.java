/*
 * Looks up a thumbnail row's views once, when the holder is created, so binding and the loading
 * callbacks can reach them without searching again.
 */
package com.obnebex.gopro.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import at.fhooe.mc.gopro.free.R;

public class ThumbnailViewHolder extends RecyclerView.ViewHolder {

    /**
     * Holds the same view as RecyclerView.ViewHolder's own itemView, in a field of the same name.
     */
    public final View itemView;

    public final View loadingOverlay;

    final ImageView loadingDrawable;

    public final TextView nameText;

    final ImageView thumbnail;

    public ThumbnailViewHolder(View view) {
        super(view);
        itemView = view;
        loadingOverlay = view.findViewById(R.id.multishot_loading_overlay);
        loadingDrawable = (ImageView) view.findViewById(R.id.multishot_loading_drawable);
        nameText = (TextView) view.findViewById(R.id.multishot_viewer_item_name);
        thumbnail = (ImageView) view.findViewById(R.id.multishot_viewer_thumbnail);
    }
}
