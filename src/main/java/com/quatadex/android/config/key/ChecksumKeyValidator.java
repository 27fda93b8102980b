/*
 * Checks structured API keys split on "g" into five parts: version, an unused part, type, mode and
 * checksum. For beta keys it also redirects the configuration. isValid stores the parsed mode and
 * type in fields, and apply reads those fields, so apply acts only after a successful isValid.
 */
package com.quatadex.android.config.key;

import android.text.TextUtils;

import com.quatadex.android.Sdk;
import com.quatadex.android.config.Config;
import com.quatadex.android.logging.ClientLog;

public class ChecksumKeyValidator extends KeyValidator {

    final String separator = "g";

    KeyType keyType = KeyType.UNKNOWN;

    KeyMode keyMode = KeyMode.UNKNOWN;

    public ChecksumKeyValidator(Config config) {
        super(config);
    }

    /**
     * Returns -1 when the key does not split into exactly five parts or the first part is not an
     * integer.
     */
    int parseVersion() {
        int version = -1;
        String[] keyParts = split();

        if (keyParts.length == 5) {
            try {
                version = Integer.parseInt(keyParts[0]);
            } catch (NumberFormatException ignored) {
            }
        }

        return version;
    }

    /**
     * Every occurrence of the checksum is removed from the key, and the hex Adler-32 of the
     * remainder must equal it. For example, for key "1g0g0g2gX", the hash of "1g0g0g2g" must be
     * "X". Hex text never contains "g".
     */
    boolean verifyChecksum(String apiKey, String checksum) {
        if (TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(checksum)) {
            return false;
        }
        return checksum.equals(KeyValidator.checksumAdler32(apiKey.replace(checksum, "")));
    }

    @Override
    public void apply() {
        // Beta keys switch to the beta server only for the SAAS type, but always set betaMode and
        // force QA mode.
        if (keyMode == KeyMode.BETA) {
            if (keyType == KeyType.SAAS) {
                config.serverUrl = "http://beta.service.example";
            }
            config.betaMode = true;
            config.mode = Sdk.Mode.QA;
        }
    }

    KeyType parseKeyType() {
        KeyType keyType = KeyType.UNKNOWN;
        String[] keyParts = split();

        if (keyParts.length == 5) {
            keyType = KeyType.fromString(keyParts[2]);
        }

        return keyType;
    }

    KeyMode parseKeyMode() {
        KeyMode keyMode = KeyMode.UNKNOWN;
        String[] keyParts = split();

        if (keyParts.length == 5) {
            keyMode = KeyMode.fromString(keyParts[3]);
        }

        return keyMode;
    }

    String parseChecksum() {
        String checksum = null;
        String[] keyParts = split();

        if (keyParts.length == 5) {
            checksum = keyParts[4];
        }

        return checksum;
    }

    @Override
    public boolean isValid() {

        boolean isValid = false;

        if (TextUtils.isEmpty(config.apiKey)) return false;

        int version = parseVersion();
        if (version != 1) return false;

        keyMode = parseKeyMode();
        if (keyMode == KeyMode.UNKNOWN) return false;

        keyType = parseKeyType();
        if (keyType == KeyType.UNKNOWN) return false;

        // An on-premise key fails while serverUrl still holds the default, so the server URL must
        // be set before the validator is created.
        if (keyType == KeyType.ON_PREMISE && "http://ent.pre.service.example".equals(config.serverUrl)) {
            ClientLog.e("BugReporter", "ON_PREMISE key type requires setting server url");
            return false;
        }

        String checksum = parseChecksum();
        isValid = verifyChecksum(config.apiKey, checksum);

        return isValid;
    }

    // API key parts: version, (unused), key type, key mode, checksum
    public String[] split() {
        if (config.apiKey == null) return new String[]{};
        return config.apiKey.split(separator);
    }

}
