/*
 * Returns a new list holding, in iteration order, each item of a collection that the filter
 * accepts.
 */
package com.obnebex.gopro.recording;

import java.util.ArrayList;
import java.util.Collection;

public class CollectionFilters {
    public static <T> ArrayList<T> filter(Collection<T> items, ItemFilter<T> filter) {
        ArrayList<T> result = new ArrayList<>();
        for (T item : items)
            if (filter.matches(item)) result.add(item);
        return result;
    }
}
