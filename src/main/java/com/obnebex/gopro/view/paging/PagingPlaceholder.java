/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.obnebex.gopro.view.paging;

class PagingPlaceholder {
}
