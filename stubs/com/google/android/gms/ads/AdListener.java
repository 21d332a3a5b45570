package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's ad listener (the ads SDK is not served by any registry).
 * onAdClosed() is called when an ad that was shown is closed; by default it does nothing.
 */
public abstract class AdListener {

    /** The ad was closed. */
    public void onAdClosed() {
    }
}
