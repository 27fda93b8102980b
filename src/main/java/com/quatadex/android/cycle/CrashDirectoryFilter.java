/*
 * Accepts a child only when it is a readable directory holding at least one entry that
 * CrashDirectoryEntryFilter passes. A plain file or unreadable directory makes list return null,
 * and the child is rejected.
 */
package com.quatadex.android.cycle;

import java.io.File;
import java.io.FilenameFilter;

final class CrashDirectoryFilter implements FilenameFilter {
    @Override
    public boolean accept(File parent, String child) {
        boolean result = false;
        File dir = new File(parent, child);
        FilenameFilter fileNameFilter = new CrashDirectoryEntryFilter(this);
        String[] contents = dir.list(fileNameFilter);
        if (contents != null) {
            result = contents.length > 0;
        }
        return result;
    }
}
