/*
 * Singleton event tracker that turns Category and Action enum values into their labels and
 * forwards them to the AnalyticsTracker send methods. The instance lives in TrackerHolder, so it
 * is built on the first getInstance call with the application context. That context exists only
 * after the application's onCreate has set its static instance.
 */
package com.obnebex.gopro.analytics;

import android.content.Context;

import com.obnebex.gopro.GoProCamSuite;

import java.util.HashSet;
import java.util.Set;

public class EventTracker extends AnalyticsTracker {
	
	/**
	 * Keyed by action alone, so after one send the same action is skipped even under another
	 * category or label.
	 */
	private Set<Action> trackedActions = new HashSet<Action>();
	
	public static EventTracker getInstance() {
		return TrackerHolder.instance;
	}
	
	final static Context getContext() {
		return GoProCamSuite.getAppContext();
	}
	
	EventTracker(Context context, int config) {
		super(context, config);
	}
	
	public void trackAction(Category category, Action action) {
		sendEvent(category.getLabel(), action.getLabel());
	}
	
	public void trackActionTimed(Category category, Action action, long value) {
		sendTimedEvent(category.getLabel(), action.getLabel(), value);
	}
	
	public void trackActionLabel(Category category, Action action, String label) {
		sendLabeledEvent(category.getLabel(), action.getLabel(), label);
	}
	
	public void trackActionLabelTimed(Category category, Action action, String label, long value) {
		sendLabeledTimedEvent(category.getLabel(), action.getLabel(), label, value);
	}
	
	public void trackCategory(Category category, String label) {
		sendEvent(category.getLabel(), label);
	}
	
	public void trackCategoryLabel(Category category, String label, String action) {
		sendLabeledEvent(category.getLabel(), label, action);
	}
	
	/**
	 * Tracks the action only the first time it is seen.
	 */
	public synchronized void trackActionOnce(Category category, Action action, String label) {
		if( !trackedActions.contains(action) ) {
			sendLabeledEvent(category.getLabel(), action.getLabel(), label);
			trackedActions.add(action);
		}
	}

}
