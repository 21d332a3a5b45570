/*
 * Backs a RecyclerView of purchasable features, one card per Feature. setFeatures supplies the
 * list and refreshes every row. onCreateViewHolder inflates a card and, if a buy listener has
 * already been set, wires its buy and more buttons. onBindViewHolder fills in the text, price and
 * ownership state, then sizes the card to the screen width. setOnBuyListener must be called before
 * cards are created, because listeners are attached only at creation.
 */
package com.obnebex.gopro.view.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.gopro.licensing.LicenseManager;
import com.obnebex.gopro.licensing.Product;
import com.obnebex.gopro.licensing.ProductCatalog;
import com.obnebex.gopro.model.licensing.Feature;

import java.util.List;

public class InAppPurchaseAdapter extends RecyclerView.Adapter {
    final Context context;
    /**
     * Null until setFeatures is called. getItemCount treats null as empty, but selectProduct and
     * getFeature need the list to have been set first.
     */
    List<Feature> features;
    /**
     * Read by BuyClickListener at tap time; cards created before it is set get no button
     * listeners.
     */
    OnBuyClickListener buyListener;

    public InAppPurchaseAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createFeatureViewHolder(viewGroup, i);
    }

    @Override
    public int getItemCount() {
        return features == null ? 0 : features.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFeature((InAppPurchaseViewHolder) holder, position);
    }

    /**
     * Rebinds only the first row whose SKU matches the product; an unknown SKU changes nothing.
     */
    public void selectProduct(Product product) {
        int index = -1;
        for (int i = 0; i < features.size(); i++) {
            if (product.getSku().equals(features.get(i).getSku())){
                index = i;
                break;
            }
        }
        if (index != -1) {
            notifyItemChanged(index);
        }
    }

    public void setOnBuyListener(OnBuyClickListener callback){
        buyListener = callback;
    }

    public void bindFeature(InAppPurchaseViewHolder holder, int position) {
            holder.titleView.setText(features.get(position).getTitleId());
            holder.descriptionView.setText(features.get(position).getDescrId());
            holder.detailsView.setText(features.get(position).getDetailsId());
            holder.imageView.setImageResource(features.get(position).getImageId());
            // The upgrade card shows the pro pack price struck through beside its own price.
            if (features.get(position).getSku().equals(Product.Upgrade.getSku())) {
                // The pro pack feature is built on each bind only to read its price.
                holder.discountView.setText(ProductCatalog.buildFeature(Product.ProPack).getPrice());
                holder.discountView.setPaintFlags(holder.discountView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.priceView.setText(features.get(position).getPrice());
            } else {
                holder.priceView.setText("");
                holder.priceView.setText(features.get(position).getPrice());
            }

            // Owned features get a disabled button labelled as owned.
            if (LicenseManager.getInstance().isEntitledToSku(features.get(position).getSku())) {
                holder.buyButton.setEnabled(false);
                holder.buyButton.setText(R.string.button_cardview_owned);
            }
            holder.imageView.measure(holder.imageView.getMeasuredWidth(), holder.imageView.getMeasuredHeight());
            holder.buyButton.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // expanded belongs to the holder rather than the feature, so a reused card that was
            // open is animated open again.
            if (holder.expanded) {
                holder.expand(context, holder.cardView);
            }
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point outSize = new Point();
            display.getSize(outSize);

            // scale the image to the screen width and add the button row below it
            float factor = ((float) outSize.x) / holder.imageView.getMeasuredWidth();
            // Worked: a screen 1080 pixels wide and an image measured at 540 by 300 give a factor
            // of 2 and 600 pixels of image height, plus the button height and the card spacing.
            holder.cardView.getLayoutParams().height = (int) (factor * holder.imageView.getMeasuredHeight()
                    + holder.buyButton.getMeasuredHeight()) + context.getResources().getDimensionPixelSize(R.dimen.iap_card_spacing);
    }

    public void setFeatures(List<Feature> list) {
        features = list;
        notifyDataSetChanged();
    }

    public InAppPurchaseViewHolder createFeatureViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false, which leaves adding the view to the RecyclerView.
        View v = LayoutInflater.from(context).inflate(R.layout.activity_inapppurchase_item, parent, false);
        InAppPurchaseViewHolder vh = new InAppPurchaseViewHolder(v);
        if (buyListener != null) {
            vh.buyButton.setOnClickListener(new BuyClickListener(this, vh));
            vh.moreButton.setOnClickListener(new MoreClickListener(this, vh));
        }
        return vh;
    }

    public Feature getFeature(int position) {
        // Fails if setFeatures has not been called or the position is out of range.
        return this.features.get(position);
    }
}
