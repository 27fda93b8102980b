package com.quatadex.android;

import com.quatadex.android.client.BaseClient;
import com.quatadex.android.config.Config;

/**
 * Global state of the SDK, set by the host app when it starts the SDK. config and Config name
 * the same configuration object.
 */
public class QuataDex {

    public static Config config;

    public static Config Config;

    public static AppInfo appInfo;

    public static BaseClient client;
}
