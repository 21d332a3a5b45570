/*
 * Wraps an API failure status in a checked exception, with -1 meaning unknown. parseStatus can
 * reuse an instance by reading the status from a JSON response body.
 */
package com.obnebex.gopro.api.response;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiException extends Exception {
    private int status;
    private static final ApiException UNKNOWN = new ApiException(-1);

    public ApiException() {
        this(-1);
    }

    public ApiException(int status) {
        super("status: " + status);
        this.status = status;
    }

    /**
     * A static instance that represents an unknown API state
     */
    public static ApiException unknown() {
        return UNKNOWN;
    }

    /**
     * Tries to parse the API exception status from the JSON response
     */
    public ApiException parseStatus(String apiJsonResponse)
    {
        if (apiJsonResponse == null) {
            status = -1;
        } else {
            try {
                JSONObject json = new JSONObject(apiJsonResponse);
                // The status is read from the JSON "status" field, so "{\"status\":404}" gives
                // 404; if the field is missing or not a number, the status is -1.
                status = json.optInt("status", -1);
            } catch (JSONException ex) {
                // Malformed JSON returns the shared UNKNOWN instance instead of this, so callers
                // must use the returned exception.
                return ApiException.unknown();
            }
        }

        return this;
    }

    public int getStatus()
    {
        return this.status;
    }


}
