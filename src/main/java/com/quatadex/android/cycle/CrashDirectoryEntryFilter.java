package com.quatadex.android.cycle;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the message packets of a session directory, so a session with packets left counts as
 * current.
 */
class CrashDirectoryEntryFilter implements FilenameFilter {
    final CrashDirectoryFilter owner;

    CrashDirectoryEntryFilter(CrashDirectoryFilter owner) {
        this.owner = owner;
    }

    @Override
    public boolean accept(File dir, String filename) {
        return filename.startsWith("messages");
    }
}
