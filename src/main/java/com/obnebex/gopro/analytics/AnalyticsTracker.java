/*
 * Thin wrapper over a Google Analytics Tracker built from a tracker config resource, with
 * exception reporting turned on. Each send method builds one hit with the matching HitBuilders
 * builder and sends it at once. The event variants differ only in whether a label, a numeric value
 * or both are attached. sendScreen sets the screen name on the tracker itself before sending, so
 * that name stays set after the call.
 */
package com.obnebex.gopro.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

public class AnalyticsTracker {

	private final Context context;
	private final Tracker tracker;
	
	/**
	 * Creates a tracker from the given tracking config resource.
	 */
	public AnalyticsTracker(Context context, int config) {
		// Get the analytics instance for this context.
		GoogleAnalytics gaInstance = GoogleAnalytics.getInstance(context);
		
		this.context = context;
		this.tracker = gaInstance.newTracker(config);
		tracker.enableExceptionReporting(true);
	}

	public void sendScreen(String path) {
		tracker.setScreenName(path);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	public void sendEvent(String category, String action) {
		tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
	}
	
	public void sendTimedEvent(String category, String action, long value) {
		tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setValue(value).build());
	}
	
	public void sendLabeledEvent(String category, String action, String label) {
		tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
	}
	
	/**
	 * Carries both label and value in one hit, joining what sendLabeledEvent and sendTimedEvent
	 * add separately.
	 */
	public void sendLabeledTimedEvent(String category, String action, String label, long value) {
		tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value).build());
	}
	
	/**
	 * Sends one product together with its action as a single transaction hit.
	 */
	public void sendTransaction(Product product, ProductAction productAction) {
		HitBuilders.TransactionBuilder transactionBuilder = new HitBuilders.TransactionBuilder()
		  .addProduct(product)
		  .setProductAction(productAction);
		tracker.send(transactionBuilder.build());
	}
	
	public void sendTransactionItem(Product product, ProductAction productAction) {
		HitBuilders.TransactionBuilder transactionBuilder = new HitBuilders.TransactionBuilder()
		.addProduct(product)
		.setProductAction(productAction);
		tracker.send(transactionBuilder.build());
	}

}
