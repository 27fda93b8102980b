/*
 * Fallback validator that accepts any non-empty API key and changes no settings when applied.
 */
package com.quatadex.android.config.key;

import android.text.TextUtils;

import com.quatadex.android.config.Config;

public class BasicKeyValidator extends KeyValidator {

    BasicKeyValidator(Config config) {
        super(config);
    }

    @Override
    public void apply() {

    }

    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(config.apiKey);
    }
}
