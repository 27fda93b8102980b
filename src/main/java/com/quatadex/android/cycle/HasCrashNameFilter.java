/*
 * Accepts only the exact, case-sensitive name "has_crash". CrashMarkerDirectoryFilter applies it
 * to each entry of a candidate directory to find that marker.
 */
package com.quatadex.android.cycle;

import java.io.File;
import java.io.FilenameFilter;

class HasCrashNameFilter implements FilenameFilter {
    final CrashMarkerDirectoryFilter owner;

    HasCrashNameFilter(CrashMarkerDirectoryFilter owner) {
        this.owner = owner;
    }

    @Override
    public boolean accept(File dir, String filename) {
        return filename.equals("has_crash");
    }
}
