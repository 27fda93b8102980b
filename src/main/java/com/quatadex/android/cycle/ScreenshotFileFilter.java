/*
 * Accepts names that start with "screenshot" and contain fileSpec anywhere: with fileSpec "42",
 * "screenshot_42.png" passes and so does "screenshot_142.png", while "shot_42.png" fails.
 */
package com.quatadex.android.cycle;

import java.io.File;
import java.io.FilenameFilter;

class ScreenshotFileFilter implements FilenameFilter {
    final SessionStorage storage;
    final String fileSpec;

    ScreenshotFileFilter(SessionStorage storage, String fileSpec) {
        this.storage = storage;
        this.fileSpec = fileSpec;
    }

    @Override
    public boolean accept(File dir, String filename) {
        return (filename.contains(fileSpec)) && (filename.startsWith("screenshot"));
    }
}
