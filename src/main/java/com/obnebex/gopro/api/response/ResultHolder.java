/*
 * Declares an empty package-private class; StateFetcher creates one per instance.
 */
package com.obnebex.gopro.api.response;

class ResultHolder {
}
