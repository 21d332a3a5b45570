/*
 * Message-only checked exception that captureScreen throws before it draws.
 */
package com.obnebex.common.media;

/**
 * Thrown when a bitmap cannot be made.
 */
public class BitmapException extends Exception {

    public BitmapException(String message) {
        super(message);
    }
}
