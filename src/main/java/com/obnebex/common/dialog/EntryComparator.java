package com.obnebex.common.dialog;

import java.util.Comparator;

/**
 * Comparator class used to sort entries by descending priority
 *
 */
class EntryComparator implements Comparator<Entry>
{
    final DialogHelper host;

    EntryComparator(DialogHelper host) {
        this.host = host;
    }

    /**
     * Higher priority sorts first: 1 is returned when lhs is lower, so priorities 5, 9, 1 sort as
     * 9, 5, 1. Equal priorities give 0.
     */
    public int compareEntries(Entry lhs, Entry rhs)
    {
        if (lhs.priority < rhs.priority) {
            return 1;
        } else if (lhs.priority > rhs.priority) {
            return -1;
        }
        return 0;
    }

    @Override
    public int compare(Entry o1, Entry o2) {
        return compareEntries(o1, o2);
    }
}
