/*
 * Forwards a tap on a discovery card to the adapter's CameraSelectListener, passing the card's
 * position looked up at click time. When no listener is set, the tap is only logged.
 */
package com.obnebex.gopro.view.adapter;

import android.view.View;

class CameraClickListener implements View.OnClickListener {
    final DiscoveryAdapter adapter;
    final CameraViewHolder holder;

    CameraClickListener(DiscoveryAdapter adapter, CameraViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        adapter.LOG.verbose("Camera selected: " + holder.getPosition());
        if (adapter.listener != null) {
            adapter.listener.onCameraSelected(holder.getPosition());
        }

    }


}
