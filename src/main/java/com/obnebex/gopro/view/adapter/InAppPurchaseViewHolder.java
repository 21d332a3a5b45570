/*
 * Holds the views of one purchase card and animates the card open or closed to show a details
 * section. toggleDetails flips the expanded flag and runs expand or collapse. Both measure the
 * image, button and details at the screen width minus twice the horizontal margin. They then
 * compute the closed height the way the adapter sizes cards, adding the details height when the
 * card is open. The adapter and MoreClickListener also read the expanded flag.
 */
package com.obnebex.gopro.view.adapter;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import at.fhooe.mc.gopro.free.R;

public class InAppPurchaseViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView descriptionView;
    public final TextView detailsView;
    public final TextView priceView;
    final TextView discountView;
    public final Button buyButton;
    public final Button moreButton;
    public final CardView cardView;
    final ImageView imageView;
    private final View contentView;
    /**
     * True while the details are shown. It starts false and only toggleDetails changes it.
     */
    boolean expanded;

    public InAppPurchaseViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.iap_title);
        contentView = itemView.findViewById(R.id.iap_content);
        descriptionView = (TextView) itemView.findViewById(R.id.iap_description);
        detailsView = (TextView) itemView.findViewById(R.id.iap_details);
        priceView = (TextView) itemView.findViewById(R.id.iap_price);
        discountView = (TextView) itemView.findViewById(R.id.iap_discount);
        buyButton = (Button) itemView.findViewById(R.id.iap_button_buy);
        moreButton = (Button) itemView.findViewById(R.id.iap_button_more);
        cardView = (CardView) itemView.findViewById(R.id.iap_card_view);
        imageView = (ImageView) itemView.findViewById(R.id.iap_image);
    }

    private void collapse(Context context, View v) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);

        int padding = context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        // An EXACTLY width pins each view to the card's content width, so the measured heights
        // follow that width.
        int measureSpec = View.MeasureSpec.makeMeasureSpec(outSize.x - 2 * padding, View.MeasureSpec.EXACTLY);

        imageView.measure(measureSpec, ViewGroup.LayoutParams.WRAP_CONTENT);
        buyButton.measure(measureSpec, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView.measure(measureSpec, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Mirrors the card height set in InAppPurchaseAdapter.bindFeature, so a collapsed card
        // matches a freshly bound one.
        float factor = ((float) outSize.x) / imageView.getMeasuredWidth();
        final int targetHeight = (int) (factor * imageView.getMeasuredHeight() + buyButton.getMeasuredHeight() + context.getResources().getDimensionPixelSize(R.dimen.iap_card_spacing));
        final int contentHeight = contentView.getMeasuredHeight();

        Animation a = new CollapseAnimation(this, v, targetHeight, contentHeight);
        // The duration in milliseconds equals the closed height in density-independent pixels; for
        // example, 600 px at density 2 gives 300 ms.
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    public void toggleDetails(Context context) {
        if (expanded) {
            // INVISIBLE hides the details but keeps their space, which the collapse animation then
            // shrinks away.
            contentView.setVisibility(View.INVISIBLE);
            collapse(context, cardView);
        } else {
            contentView.setVisibility(View.VISIBLE);
            expand(context, cardView);
        }
        // Flipped only after the animation has started; the animations themselves never touch the
        // flag.
        expanded = !expanded;
    }

    public void expand(Context context, View v) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);

        int padding = context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        int measureSpec = View.MeasureSpec.makeMeasureSpec(outSize.x - 2 * padding, View.MeasureSpec.EXACTLY);

        imageView.measure(measureSpec, ViewGroup.LayoutParams.WRAP_CONTENT);
        buyButton.measure(measureSpec, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView.measure(measureSpec, ViewGroup.LayoutParams.WRAP_CONTENT);

        float factor = ((float) outSize.x) / imageView.getMeasuredWidth();
        final int targetHeight = (int) (factor * imageView.getMeasuredHeight() + buyButton.getMeasuredHeight() + context.getResources().getDimensionPixelSize(R.dimen.iap_card_spacing));
        final int contentHeight = contentView.getMeasuredHeight();

        Animation a = new ExpandAnimation(this, v, targetHeight, contentHeight);
        // The fast_out_linear_in interpolator is used only on LOLLIPOP and later, and
        // decelerate_cubic on older platforms.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP)a.setInterpolator(context, android.R.interpolator.fast_out_linear_in);
        else a.setInterpolator(context, android.R.interpolator.decelerate_cubic);
        // Expanding is timed by the details height rather than the closed height; 400 px of
        // details at density 2 gives 200 ms.
        a.setDuration((int) (contentHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }
}
