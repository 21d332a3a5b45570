package com.obnebex.gopro.view.adapter;

import android.view.View;

import com.google.android.gms.analytics.a.a_2;
import com.google.android.gms.analytics.a.b_2;
import com.obnebex.gopro.analytics.Action;
import com.obnebex.gopro.analytics.Category;
import com.obnebex.gopro.analytics.EventTracker;
import com.obnebex.gopro.model.licensing.Feature;

/**
 * Toggles a card's details and records tracking events only when the card is being opened.
 */
class MoreClickListener implements View.OnClickListener {
    final InAppPurchaseAdapter adapter;
    final InAppPurchaseViewHolder holder;

    MoreClickListener(InAppPurchaseAdapter adapter, InAppPurchaseViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(final View v) {
        // expanded is read before toggleDetails flips it, so tracking fires on opening and not on
        // closing.
        if (!holder.expanded) {
            EventTracker.getInstance().trackActionLabel(Category.IAP, Action.Expand, adapter.features.get(holder.getAdapterPosition()).getSku());

            Feature feature = adapter.features.get(holder.getAdapterPosition());
            a_2 product = new a_2().a(feature.getSku())
                    .b(adapter.context.getString(feature.getTitleId()))
                    .a(feature.getNetPrice()).c("GoPro Cam Suite").d("In-App Purchase");
            b_2 event =
                    new b_2("click")
                            .e("In-App Purchase");
            EventTracker.getInstance().sendTransactionItem(product, event);
        }
        holder.toggleDetails(adapter.context);
    }
}
