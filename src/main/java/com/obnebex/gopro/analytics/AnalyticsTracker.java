package com.obnebex.gopro.analytics;

import android.content.Context;

import com.google.android.gms.analytics.l;
import com.google.android.gms.analytics.p;
import com.google.android.gms.analytics.q;
import com.google.android.gms.analytics.t;
import com.google.android.gms.analytics.w;

public class AnalyticsTracker {

	private final Context context;
	private final w tracker;
	
	/**
	 * Creates a tracker from the given tracking config resource.
	 */
	public AnalyticsTracker(Context context, int config) {
		// Get the analytics instance for this context.
		l gaInstance = l.a(context);
		
		this.context = context;
		this.tracker = gaInstance.a(config);
		tracker.c(true);
	}

	public void sendScreen(String path) {
		tracker.a(path);
		// Every send method builds a new builder per call, so no state is shared between hits.
		tracker.a(new p().a());
	}
	
	public void sendEvent(String category, String action) {
		tracker.a(new q().a(category).b(action).a());
	}
	
	public void sendTimedEvent(String category, String action, long value) {
		tracker.a(new q().a(category).b(action).a(value).a());
	}
	
	public void sendLabeledEvent(String category, String action, String label) {
		tracker.a(new q().a(category).b(action).c(label).a());
	}
	
	public void sendLabeledTimedEvent(String category, String action, String label, long value) {
		tracker.a(new q().a(category).b(action).c(label).a(value).a());
	}
	
	public void sendTransaction(com.google.android.gms.analytics.a.a_2 transaction, com.google.android.gms.analytics.a.b_2 item) {
		t transacionBuilder = new t()
		  .a(transaction)
		  .a(item);
		// Both arguments go into the one builder, so they are sent as a single hit.
		tracker.a(transacionBuilder.a());
	}
	
	public void sendTransactionItem(com.google.android.gms.analytics.a.a_2 transaction, com.google.android.gms.analytics.a.b_2 item) {
		t transacionBuilder = new t()
		.a(transaction)
		.a(item);
		tracker.a(transacionBuilder.a());
	}

}
