package com.quatadex.android.common;

import org.json.JSONObject;

/**
 * Extra debug data a report carries as "debug_info".
 */
public class DebugInfo {
    private final JSONObject values;

    public DebugInfo(JSONObject values) {
        this.values = values;
    }

    public JSONObject toJson() {
        return values;
    }
}
