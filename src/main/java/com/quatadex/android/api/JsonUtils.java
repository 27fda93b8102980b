/*
 * Wraps org.json writes so callers never handle JSONException, and copies arrays with one element
 * left out. Every safePut returns the object it was given, whether or not the write succeeded, so
 * calls can be chained or their result ignored.
 */
package com.quatadex.android.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    public static JSONArray safePut(JSONArray array, Object value) {
        return array.put(value);
    }

    public static JSONObject safePut(JSONObject json, String key, double value) {
        try {
            // org.json rejects NaN and infinite doubles with JSONException; the value is then
            // dropped and the object comes back without it.
            return json.put(key, value);
        } catch (JSONException e) {
            return json;
        }
    }

    public static JSONObject safePut(JSONObject json, String key, int value) {
        try {
            return json.put(key, value);
        } catch (JSONException e) {
            return json;
        }
    }

    public static JSONObject safePut(JSONObject json, String key, long value) {
        try {
            return json.put(key, value);
        } catch (JSONException e) {
            return json;
        }
    }

    public static JSONObject safePut(JSONObject json, String key, String value) {
        try {
            return json.put(key, value);
        } catch (JSONException e) {
            return json;
        }
    }

    public static JSONObject safePut(JSONObject json, String key, JSONArray value) {
        try {
            return json.put(key, value);
        } catch (JSONException e) {
            return json;
        }
    }

    public static JSONObject safePut(JSONObject json, String key, JSONObject value) {
        try {
            return json.put(key, value);
        } catch (JSONException e) {
            return json;
        }
    }

    public static JSONObject safePut(JSONObject json, String key, boolean value) {
        try {
            return json.put(key, value);
        } catch (JSONException e) {
            return json;
        }
    }

    /**
     * Builds a new array with every element except index i, leaving the input unchanged. For [a,
     * b, c] and i = 1 the result is [a, c], and an i outside 0..length-1 gives a full copy.
     */
    public static JSONArray safeRemove(JSONArray json, int i) {
        JSONArray result = new JSONArray();
        for (int j = 0; j < json.length(); j++) {
            if (j != i) {
                try {
                    safePut(result, json.get(j));
                } catch (JSONException e) {
                    // If reading an element throws, copying stops and the elements gathered so far
                    // are returned.
                    return result;
                }
            }
        }
        return result;
    }
}
