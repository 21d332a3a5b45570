/*
 * Event listener holding its owning StateFetcher; it declares no handling methods itself.
 */
package com.obnebex.gopro.api.response;

import app.events.AppEventListener;

class ConnectListener implements AppEventListener {

    final StateFetcher outer;

    ConnectListener(StateFetcher outer) {
        this.outer = outer;
    }
}
