package com.obnebex.gopro.view.adapter;

/**
 * Callback interface for listening to selections from a thumbnail adapter.
 */
public interface ThumbnailSelectListener {

    /**
     * position is the value read from the clicked row's holder at click time.
     */
    void onThumbnailSelected(int position);

}
