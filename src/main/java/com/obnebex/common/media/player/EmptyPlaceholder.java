/*
 * Package-private class with no fields or methods.
 */
package com.obnebex.common.media.player;

class EmptyPlaceholder {
}
