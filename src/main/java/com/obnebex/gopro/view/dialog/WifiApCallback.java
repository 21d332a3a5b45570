/*
 * Receives the SSID, password and pressed button when confirmed.
 */
package com.obnebex.gopro.view.dialog;

public interface WifiApCallback {
    void onConfirm(String ssid, String password, int button);
}
