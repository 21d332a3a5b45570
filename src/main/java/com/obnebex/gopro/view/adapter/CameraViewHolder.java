/*
 * Caches the views of one discovery card, found once from the inflated item layout, so
 * DiscoveryAdapter can fill them on each bind.
 */
package com.obnebex.gopro.view.adapter;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import at.fhooe.mc.gopro.free.R;

public class CameraViewHolder extends RecyclerView.ViewHolder {

    public final TextView model;
    public final TextView name;
    public final TextView status;
    public final ImageView image;
    final CardView cardView;
    /**
     * Hides the itemView field of RecyclerView.ViewHolder; both refer to the same view.
     */
    public View itemView;

    public CameraViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        this.model = (TextView) itemView.findViewById(R.id.camera_item_model);
        this.name = (TextView) itemView.findViewById(R.id.camera_item_name);
        this.status = (TextView) itemView.findViewById(R.id.camera_item_status);
        // Package-private because DiscoveryAdapter sets its background color to show selection.
        this.cardView = (CardView) itemView.findViewById(R.id.camera_item_cardview);
        this.image = (ImageView) itemView.findViewById(R.id.camera_item_image);
    }
}
