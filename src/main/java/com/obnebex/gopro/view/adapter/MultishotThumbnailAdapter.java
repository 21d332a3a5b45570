/*
 * Shows a list of photos as thumbnails with file names and keeps a cursor, position, over that
 * same list for stepping through the photos. Binding loads each thumbnail from its metadata URI
 * through the image loader, and a ThumbnailImageListener drives the loading overlay. A row click
 * goes to the ThumbnailSelectListener, if one is set. The cursor starts at 0, and getPhotos
 * returns the list itself, so edits made by callers show up here.
 */
package com.obnebex.gopro.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import at.fhooe.mc.gopro.free.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnebex.common.log.Logger;
import com.obnebex.gopro.media.gateway.DefaultMediaGateway;
import com.obnebex.gopro.model.media.PhotoMediaItem;

import java.util.List;

public class MultishotThumbnailAdapter extends RecyclerView.Adapter {

    static final Logger LOG = Logger.create("MultishotThumbnailAdapter");

    private List<PhotoMediaItem> photos;

    private int position;

    ThumbnailSelectListener listener;

    final Context context;

    public MultishotThumbnailAdapter(Context context, List<PhotoMediaItem> data) {
        this.photos = data;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup container, int type) {
        return createThumbnailHolder(container, type);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindThumbnail((ThumbnailViewHolder) holder, i);
    }

    public void setListener(ThumbnailSelectListener listener) {
        this.listener = listener;
    }

    public void bindThumbnail(ThumbnailViewHolder holder, int i) {
        PhotoMediaItem photo = photos.get(i);
        ImageLoader.getInstance().displayImage(DefaultMediaGateway.getMetadataUri(photo).toString(), holder.thumbnail, new ThumbnailImageListener(this, holder));
        holder.nameText.setText(photos.get(i).getFileName());
    }

    public ThumbnailViewHolder createThumbnailHolder(ViewGroup container, int type) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.activity_viewer_multishot_item, container, false);
        ThumbnailViewHolder holder = new ThumbnailViewHolder(view);
        // The click listener is attached once, when the row is created, and ThumbnailClickListener
        // looks up the row's index only when the row is clicked.
        view.findViewById(R.id.multishot_viewer_selector).setOnClickListener(new ThumbnailClickListener(this, holder));
        return holder;
    }

    public void removeCurrent() {
        // Removes the photo at the cursor without moving the cursor, so it now points at the next
        // photo, or one past the end if the last photo was removed; currentPhoto pulls that case
        // back to the last index. The range change rebinds the rows that shifted down.
        photos.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(getPosition(), photos.size());
    }

    public List<PhotoMediaItem> getPhotos() {
        return photos;
    }

    public PhotoMediaItem nextPhoto() {
        position++;
        // Wraps around: with 3 photos, nextPhoto steps from 2 to 0, and previousPhoto steps from 0
        // back to 2.
        if (position >= photos.size())
            position = 0;
        return photos.get(position);
    }

    public PhotoMediaItem selectPhoto(int position) {
        this.position = position;
        return photos.get(position);
    }

    public PhotoMediaItem peekNextPhoto() {
        int i = position + 1;
        if (i >= photos.size())
            i = 0;
        return photos.get(i);
    }

    public PhotoMediaItem getPhoto(int i) {
        return photos.get(i);
    }

    public PhotoMediaItem previousPhoto() {
        position--;
        if (position < 0)
            position = photos.size() - 1;
        return photos.get(position);
    }

    public int getPosition() {
        return position;
    }

    public PhotoMediaItem currentPhoto() {
        if (position > photos.size() - 1)
            position = photos.size() - 1;
        return photos.get(position);
    }
}
