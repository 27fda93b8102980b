/*
 * Accepts a child directory only when it holds a file named exactly "has_crash", found through
 * HasCrashNameFilter. Plain files and unreadable entries, for which list returns null, are
 * rejected.
 */
package com.quatadex.android.cycle;

import java.io.File;
import java.io.FilenameFilter;

final class CrashMarkerDirectoryFilter implements FilenameFilter {
    @Override
    public boolean accept(File parent, String child) {
        boolean result = false;
        File dir = new File(parent, child);
        FilenameFilter fileNameFilter = new HasCrashNameFilter(this);
        String[] contents = dir.list(fileNameFilter);
        if (contents != null) {
            result = contents.length > 0;
        }
        return result;
    }
}
