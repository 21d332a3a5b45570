/*
 * Ends a stalled connection attempt under the service lock, and does nothing if the request was
 * cleared or has already succeeded.
 */
package com.obnebex.common.data.wifi;

/**
 * Posted 45 s after a connect request. If the requested network has not been joined by then, the
 * attempt ends with result 2, the listener hears of the failure and the service stops.
 */
class TimeoutRunnable implements Runnable {

    final WifiConnectionService owner;

    TimeoutRunnable(WifiConnectionService owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Holding owner.lock keeps these checks and the state changes below from interleaving with
        // other code that locks on the same object.
        synchronized (owner.lock) {
            if (owner.requestedSsid == null || owner.isConnectedToRequested()) {
                return;
            }
            WifiConnectionService.LOGGER.info("Connection attempt timed out");
            owner.connecting.set(false);
            owner.sendResult(2);
            if (owner.listener != null) {
                owner.listener.onAuthError(owner.requestedSsid);
            }
            // stopSelf comes last, after the result has been sent and the listener has been
            // called.
            owner.stopSelf();
        }
    }
}
