/*
 * Raw Comparator that orders File objects by last-modified time, oldest first. A missing file
 * reports 0 and sorts to the front, and arguments that are not File throw ClassCastException.
 */
package com.quatadex.android.cycle;

import java.io.File;
import java.util.Comparator;

class LastModifiedComparator implements Comparator {
    final SessionStorage storage;

    LastModifiedComparator(SessionStorage storage) {
        this.storage = storage;
    }

    @Override
    public int compare(Object object1, Object object2) {
        Long time1 = Long.valueOf(((File) object1).lastModified());
        Long time2 = Long.valueOf(((File) object2).lastModified());
        return time1.compareTo(time2);
    }
}
