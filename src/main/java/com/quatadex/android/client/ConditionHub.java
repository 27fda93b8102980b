package com.quatadex.android.client;

import android.content.Context;

import com.quatadex.android.api.JsonUtils;
import com.quatadex.android.conditions.Condition;
import com.quatadex.android.conditions.location.LocationCondition;
import com.quatadex.android.conditions.network.NetworkCondition;

import org.json.JSONObject;

/**
 * Gathers the device condition: {"location": ..., "networking": ...}.
 */
public class ConditionHub {

    public static JSONObject getFullCondition(Context context) {
        JSONObject condition = new JSONObject();
        Condition location = new LocationCondition();
        location.acquire(context);
        JsonUtils.safePut(condition, "location", location.toJson());
        Condition network = new NetworkCondition(context);
        network.acquire(context);
        JsonUtils.safePut(condition, "networking", network.toJson());
        return condition;
    }
}
