/*
 * Handles a tap on a card's more button by toggling the card's details and, only when opening
 * them, recording analytics for the feature.
 */
package com.obnebex.gopro.view.adapter;

import android.view.View;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.obnebex.gopro.analytics.Action;
import com.obnebex.gopro.analytics.Category;
import com.obnebex.gopro.analytics.EventTracker;
import com.obnebex.gopro.model.licensing.Feature;

class MoreClickListener implements View.OnClickListener {
    final InAppPurchaseAdapter adapter;
    final InAppPurchaseViewHolder holder;

    MoreClickListener(InAppPurchaseAdapter adapter, InAppPurchaseViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(final View v) {
        if (!holder.expanded) {
            // Logs an expand event labelled with the feature SKU, then an ecommerce click for the
            // same product.
            EventTracker.getInstance().trackActionLabel(Category.IAP, Action.Expand, adapter.features.get(holder.getAdapterPosition()).getSku());

            Feature feature = adapter.features.get(holder.getAdapterPosition());
            // This Product is the analytics ecommerce type, not the licensing Product the adapter
            // uses.
            Product product = new Product().setId(feature.getSku())
                    .setName(adapter.context.getString(feature.getTitleId()))
                    .setPrice(feature.getNetPrice()).setBrand("GoPro Cam Suite").setCategory("In-App Purchase");
            ProductAction event =
                    new ProductAction("click")
                            .setProductActionList("In-App Purchase");
            EventTracker.getInstance().sendTransactionItem(product, event);
        }
        // Runs whether or not analytics were sent, so closing a card records nothing.
        holder.toggleDetails(adapter.context);
    }
}
