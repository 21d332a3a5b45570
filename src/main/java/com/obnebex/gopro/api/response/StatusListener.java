/*
 * Event listener that keeps a reference to its StateFetcher and declares no methods.
 */
package com.obnebex.gopro.api.response;

import app.events.AppEventListener;

class StatusListener implements AppEventListener {

    final StateFetcher outer;

    StatusListener(StateFetcher outer) {
        this.outer = outer;
    }
}
