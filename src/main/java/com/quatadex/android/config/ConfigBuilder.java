/*
 * Fluent setters for Config, each returning the builder so calls chain, with build producing the
 * configured instance.
 */
package com.quatadex.android.config;

import com.quatadex.android.Sdk;

public interface ConfigBuilder {

    Config build();

    ConfigBuilder withAPIKey(String apiKey);

    /**
     * Takes a string resource id instead of the key text.
     */
    ConfigBuilder withAPIKey(int resourceApiKey);

    ConfigBuilder withCloseOption(boolean closeOption);

    ConfigBuilder withDefaultUser(String defaultUser);

    ConfigBuilder withDeviceID(String deviceID);

    ConfigBuilder withMode(Sdk.Mode mode);

    ConfigBuilder withReportOnShakeEnabled(boolean reportOnShakeEnabled);

    ConfigBuilder withServerURL(String url);

    ConfigBuilder withUTestEnabled(boolean utestEnabled);
}
