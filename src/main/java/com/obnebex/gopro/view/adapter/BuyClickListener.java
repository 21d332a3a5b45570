/*
 * Forwards a buy tap to the adapter's OnBuyClickListener, passing the card's adapter position.
 */
package com.obnebex.gopro.view.adapter;

import android.view.View;

class BuyClickListener implements View.OnClickListener {
    final InAppPurchaseAdapter adapter;
    final InAppPurchaseViewHolder holder;

    BuyClickListener(InAppPurchaseAdapter adapter, InAppPurchaseViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The position is read at tap time, so it follows the card if rows have moved since it was
        // bound.
        adapter.buyListener.onBuyClicked(holder.getAdapterPosition());
    }
}
