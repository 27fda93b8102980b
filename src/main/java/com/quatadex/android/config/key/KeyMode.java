/*
 * Key modes by integer code. fromString parses the text and returns the constant with that code,
 * so "2" gives BETA, while non-numeric, null or unmatched text gives UNKNOWN.
 */
package com.quatadex.android.config.key;

public enum KeyMode {

    DEFAULT(0),
    SDK(1),
    BETA(2),
    UNKNOWN(-1);

    int code;

    KeyMode(int code) {
        this.code = code;
    }

    public static KeyMode fromString(String codeStr) {
        KeyMode keyMode = UNKNOWN;

        try {
            int code = Integer.parseInt(codeStr);

            for (KeyMode candidate : KeyMode.values()) {
                if (candidate.code == code) {
                    keyMode = candidate;
                    break;
                }
            }

        } catch (NumberFormatException ignored) {
        }

        return keyMode;
    }

}
