package com.obnebex.gopro.c.a.wifi;

class ChallengeResponse {

    public String digest;

    private ChallengeResponse() {}
}
