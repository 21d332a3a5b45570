/*
 * Declares an empty public class with no fields or methods.
 */
package com.obnebex.common.media;

public class EmptyPlaceholder {
}
