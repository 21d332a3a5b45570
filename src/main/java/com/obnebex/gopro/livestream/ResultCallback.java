/*
 * Reports the outcome of an asynchronous check as a single boolean.
 */
package com.obnebex.gopro.livestream;

public interface ResultCallback {
    void onResult(boolean result);
}
