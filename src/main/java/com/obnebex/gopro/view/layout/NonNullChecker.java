package com.obnebex.gopro.view.layout;

/**
 * Returns the given object or throws if it is null.
 */
public final class NonNullChecker {

    /**
     * Returns the object unchanged; failMessage may be any object, rendered through
     * String.valueOf.
     */
    public static <T> T requireNonNull(T object, Object failMessage) {

        if (object == null) {
            throw new NullPointerException(String.valueOf(failMessage));
        }

        return object;
    }
}
