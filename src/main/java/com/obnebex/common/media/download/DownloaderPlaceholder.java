/*
 * Declares an empty package-private class with no members.
 */
package com.obnebex.common.media.download;

class DownloaderPlaceholder {
}
