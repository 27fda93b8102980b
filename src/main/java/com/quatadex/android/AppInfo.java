package com.quatadex.android;

import com.quatadex.android.h.model.Version;

/**
 * The host application as the requests describe it: its API key and its version.
 */
public class AppInfo {
    private final String apiKey;
    private final Version version;

    public AppInfo(String apiKey, Version version) {
        this.apiKey = apiKey;
        this.version = version;
    }

    public String getApiKey() {
        return apiKey;
    }

    public Version getVersion() {
        return version;
    }
}
