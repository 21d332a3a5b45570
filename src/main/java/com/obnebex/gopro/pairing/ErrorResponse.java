/*
 * Gson target for a pairing error body; only its error string is read.
 */
package com.obnebex.gopro.pairing;

class ErrorResponse {

    public String error;

    private ErrorResponse() {}
}
