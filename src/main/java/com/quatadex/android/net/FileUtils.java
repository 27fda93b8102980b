package com.quatadex.android.net;

/**
 * File name helpers.
 */
public class FileUtils {

    /**
     * "shot.png" gives ".png" (with the dot); a name without a dot gives "".
     */
    public static String getExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot);
    }
}
