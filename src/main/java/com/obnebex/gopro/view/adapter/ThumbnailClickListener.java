/*
 * Reports a click on a thumbnail row to the adapter's ThumbnailSelectListener, if one is set,
 * after a verbose log.
 */
package com.obnebex.gopro.view.adapter;

import android.view.View;

class ThumbnailClickListener implements View.OnClickListener {

    final ThumbnailViewHolder holder;

    final MultishotThumbnailAdapter adapter;

    ThumbnailClickListener(MultishotThumbnailAdapter adapter, ThumbnailViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // The holder's position is read when the click happens, so it reflects any removals made
        // since the row was bound.
        MultishotThumbnailAdapter.LOG.verbose("Multishot thumbnail clicked: " + holder.getPosition());
        if (adapter.listener != null) {
            adapter.listener.onThumbnailSelected(holder.getPosition());
        }
    }
}
