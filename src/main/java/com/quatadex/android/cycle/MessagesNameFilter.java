/*
 * Applies the same prefix test as MessagesFileFilter, accepting names that start with "messages";
 * EmptyDirectoryFilter lists a directory through it to count message files.
 */
package com.quatadex.android.cycle;

import java.io.File;
import java.io.FilenameFilter;

class MessagesNameFilter implements FilenameFilter {
    final EmptyDirectoryFilter owner;

    MessagesNameFilter(EmptyDirectoryFilter owner) {
        this.owner = owner;
    }

    @Override
    public boolean accept(File dir, String filename) {
        return filename.startsWith("messages");
    }
}
