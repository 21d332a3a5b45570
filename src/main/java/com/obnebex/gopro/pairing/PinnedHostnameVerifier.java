/*
 * Accepts a TLS hostname that equals the fixed expected host, the camera address during pairing,
 * and hands every other hostname to the platform's default verifier.
 */
package com.obnebex.gopro.pairing;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class PinnedHostnameVerifier implements HostnameVerifier {

    final WifiPairingManager manager;
    final String expectedHost;

    PinnedHostnameVerifier(WifiPairingManager manager, String expectedHost) {
        this.manager = manager;
        this.expectedHost = expectedHost;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        // Exact, case-sensitive match; a null hostname throws NullPointerException here.
        if (hostname.equals(expectedHost))
            return true;
        // let the default validation decide for any other host
        return HttpsURLConnection
                .getDefaultHostnameVerifier()
                .verify(hostname, session);
    }
}
