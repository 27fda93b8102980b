package com.quatadex.android.client;

/**
 * Result of identify, from the answer's "status"; the server uses the same statuses as for login.
 */
public enum ClientStatus {
    OK,
    BAD_REQUEST,
    BAD_APPLICATION,
    BAD_MODE,
    BAD_LIBRARY,
    BAD_ENVIRONMENT,
    APPLICATION_INACTIVE,
    TOO_MANY_DEVICES,
    BAD_CONDITION,
    INTERNAL_ERROR,
    UNKNOWN;

    /**
     * Matching ignores case. A null or unrecognized string yields UNKNOWN, never null.
     */
    public static ClientStatus fromString(String statusString) {
        for (ClientStatus status : values()) {
            if (status.name().equalsIgnoreCase(statusString)) {
                return status;
            }
        }
        return UNKNOWN;
    }
}
