/*
 * Predicate that CollectionFilters.filter calls once per item to decide inclusion.
 */
package com.obnebex.gopro.recording;

public interface ItemFilter<T> {
    boolean matches(T item);
}
