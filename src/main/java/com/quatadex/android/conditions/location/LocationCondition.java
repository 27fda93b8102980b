package com.quatadex.android.conditions.location;

import android.content.Context;

import com.quatadex.android.conditions.Condition;
import com.quatadex.android.api.JsonUtils;

import org.json.JSONObject;

public class LocationCondition implements Condition {
    JSONObject json = new JSONObject();

    private void collect(Context context) {
        Condition gpsCondition = new GpsCondition(context);
        gpsCondition.acquire(context);
        json = gpsCondition.toJson();

        Condition cellCondition = new CellCondition(context);
        cellCondition.acquire(context);
        JSONObject cell = cellCondition.toJson();

        JsonUtils.safePut(json, "cell", cell.optJSONObject("cell"));
    }

    @Override
    public void acquire(Context context) {
        collect(context);
    }

    @Override
    public JSONObject toJson() {
        return json;
    }
}
