/*
 * Holds the passcode-regeneration URL, read from and written to the key "regenerate-passcode-url".
 */
package com.quatadex.android.h.model;

import com.quatadex.android.api.JsonUtils;

import org.json.JSONObject;

public class Endpoints {

    public String passcodeUrl = "";

    public Endpoints(String passcodeUrl) {
        this.passcodeUrl = passcodeUrl;
    }

    public static Endpoints fromJson(JSONObject endpointsObj) {
        // Starting from "" means a null object or a missing key both leave an empty URL rather
        // than null.
        Endpoints endpoints = new Endpoints("");
        if (endpointsObj != null) {
            endpoints.passcodeUrl = endpointsObj.optString("regenerate-passcode-url", "");
        }
        return endpoints;
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        JsonUtils.safePut(object, "regenerate-passcode-url", passcodeUrl);
        return object;
    }
}
