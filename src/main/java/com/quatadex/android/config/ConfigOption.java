/*
 * Named flags, each pairing a fixed text name with a default Boolean; only CHECK_EMULATOR defaults
 * to true.
 */
package com.quatadex.android.config;

public enum ConfigOption {

    CLIENT_LOGGING("CLIENT_LOGGING", false),
    CHECK_EMULATOR("CHECK_EMULATOR", true),
    ANONYMOUS_MODE("ANONYMOUS_MODE", false),
    WITH_UTEST("WITH_UTEST", false);

    private final String name;
    private final Boolean value;

    ConfigOption(String name, Boolean value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Boolean getValue() {
        return value;
    }

}
