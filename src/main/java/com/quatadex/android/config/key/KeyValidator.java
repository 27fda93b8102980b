/*
 * Base for API key validators that share the Config they inspect, with Adler-32 helpers for
 * checksums.
 */
package com.quatadex.android.config.key;

import java.util.zip.Adler32;

import com.quatadex.android.config.Config;

public abstract class KeyValidator {

    Config config;

    KeyValidator(Config config) {
        this.config = config;
    }

    /**
     * Hashes the platform default charset bytes; null gives 0.
     */
    public static long adler32(String str) {
        if (str == null) return 0;

        Adler32 checksum = new Adler32();
        byte bytes[] = str.getBytes();
        checksum.update(bytes, 0, bytes.length);

        return checksum.getValue();
    }

    public static String checksumAdler32(String key) {
        return Long.toHexString(KeyValidator.adler32(key));
    }

    /**
     * Tries the checksum validator, then the basic one, and falls back to a validator that always
     * reports invalid, so the result is never null.
     */
    public static KeyValidator newInstance(Config config) {
        KeyValidator validator = new ChecksumKeyValidator(config);
        if (!validator.isValid()) {
            validator = new BasicKeyValidator(config);
            if (!validator.isValid()) {
                validator = new NullKeyValidator();
            }
        }
        return validator;
    }

    public abstract void apply();

    public abstract boolean isValid();

}
