/*
 * Holds the outcome of one pair call; unset fields keep Java defaults: false, zero, null.
 */
package com.obnebex.gopro.pairing;

public class PairingResult {

    final WifiPairingManager manager;
    public String message;
    public boolean success;
    public int statusCode;
    public int httpCode;

    public PairingResult(WifiPairingManager manager) {
        this.manager = manager;
    }
}
