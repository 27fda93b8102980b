package com.quatadex.android.common;

import android.content.Context;

/**
 * Version of this library, sent as "library_version" (the same "2.1.0" that feedback sends as
 * "sv").
 */
public class AppVersion {
    private static final int VERSION_NUMBER = 210;
    private static final String VERSION_NAME = "2.1.0";

    public static int getVersionNumber(Context context) {
        return VERSION_NUMBER;
    }

    public static String getVersionName(Context context) {
        return VERSION_NAME;
    }
}
