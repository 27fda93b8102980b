package com.quatadex.android.api;

import org.json.JSONObject;

public interface JsonSerializable {

    public static JSONObject emptyJson = new JSONObject();

    /**
     * All serializable objects must implement this interface.
     * It turns data from any SDK object into a JSON object.
     */
    JSONObject toJson();
}
