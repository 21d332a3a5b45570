/*
 * Holds the EventTracker singleton, built from R.xml.google_tracker the first time the class is
 * used.
 */
package com.obnebex.gopro.analytics;

import at.fhooe.mc.gopro.free.R;

final class TrackerHolder {
	
	static final EventTracker instance = new EventTracker(EventTracker.getContext(), R.xml.google_tracker);
	
}
