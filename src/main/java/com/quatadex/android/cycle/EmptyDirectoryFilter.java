/*
 * Accepts a child that has no entries whose names start with "messages". A plain file or
 * unreadable directory also passes, because list then returns null.
 */
package com.quatadex.android.cycle;

import java.io.File;
import java.io.FilenameFilter;

final class EmptyDirectoryFilter implements FilenameFilter {

    @Override
    public boolean accept(File parent, String child) {
        File dir = new File(parent, child);
        FilenameFilter fileNameFilter = new MessagesNameFilter(this);
        String[] contents = dir.list(fileNameFilter);
        return (contents == null) || (contents.length == 0);
    }
}
