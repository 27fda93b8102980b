package com.quatadex.android.h.model;

/**
 * Permission levels are matched case-insensitively against the constant names. For example,
 * "dont_log" gives DONT_LOG, while null, "" or any unmatched text gives NONE.
 */
public enum Permission {
    FULL,
    DONT_LOG,
    NONE;

    public static Permission fromString(String permissionString){
        if(permissionString != null) {
            for (Permission permission : Permission.values()) {
                if(permissionString.equalsIgnoreCase(permission.name())) {
                    return permission;
                }
            }
        }
        return NONE;
    }
}
