/*
 * Buy-click listener that maps the clicked adapter position to a Feature through the activity's
 * product adapter. It then logs an IAP Buy event labelled with the feature's SKU and asks
 * LicenseManager to purchase that SKU, with the activity as host.
 */
package com.obnebex.gopro.view.activities;

import com.obnebex.gopro.analytics.Action;
import com.obnebex.gopro.analytics.Category;
import com.obnebex.gopro.analytics.EventTracker;
import com.obnebex.gopro.licensing.LicenseManager;
import com.obnebex.gopro.model.licensing.Feature;
import com.obnebex.gopro.view.adapter.OnBuyClickListener;

/**
 * Buy button of a feature card: starts the purchase of the card's feature. The result comes back
 * through InAppPurchaseActivity.onActivityResult.
 */
class PurchaseFeatureListener implements OnBuyClickListener {

	final InAppPurchaseActivity activity;
	/**
	 * Whether the screen was opened to offer a feature.
	 */
	final boolean featureOffered;

	PurchaseFeatureListener(InAppPurchaseActivity activity, boolean featureOffered) {
		this.activity = activity;
		this.featureOffered = featureOffered;
	}

	@Override
	public void onBuyClicked(int adapterPosition) {
		Feature feature = activity.productAdapter.getFeature(adapterPosition);
		// Tracked before the purchase call, so the event is sent even if the purchase is later
		// cancelled or fails.
		EventTracker.getInstance().trackActionLabel(Category.IAP, Action.Buy, feature.getSku());
		LicenseManager.getInstance().purchase(activity, feature.getSku());
	}
}
