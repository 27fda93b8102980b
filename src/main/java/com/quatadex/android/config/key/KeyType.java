/*
 * Key types by integer code. fromString maps "0" to SAAS and "1" to ON_PREMISE, and returns
 * UNKNOWN for any other number or for text that does not parse.
 */
package com.quatadex.android.config.key;

public enum KeyType {

    SAAS(0),
    ON_PREMISE(1),
    UNKNOWN(-1);

    int code;

    KeyType(int code) {
        this.code = code;
    }

    public static KeyType fromString(String codeStr) {
        KeyType keyType = UNKNOWN;

        try {
            int code = Integer.parseInt(codeStr);

            for (KeyType candidate : KeyType.values()) {
                if (candidate.code == code) {
                    keyType = candidate;
                    break;
                }
            }

        } catch (NumberFormatException ignored) {
        }

        return keyType;
    }

}
