/*
 * Declares a package-private class with no fields or methods.
 */
package com.obnebex.gopro.api.response;

class EmptyMarker {
}
