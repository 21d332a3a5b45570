package com.obnebex.gopro.c.a.wifi;

class ErrorResponse {

    public String error;

    private ErrorResponse() {}
}
