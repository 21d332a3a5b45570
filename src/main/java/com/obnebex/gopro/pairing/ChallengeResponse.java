/*
 * Gson target for the pairing start reply; only digest is read.
 */
package com.obnebex.gopro.pairing;

class ChallengeResponse {

    public String digest;

    private ChallengeResponse() {}
}
