/*
 * Contract pairing an intent action string with the work to do when that action arrives.
 */
package com.obnebex.gopro.model;

interface IntentHandler {
    public String getAction();
    public void handle();
}
