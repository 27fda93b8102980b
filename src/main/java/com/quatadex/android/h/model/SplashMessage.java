/*
 * Carries a message's content and hash, read from the keys "content" and "hash". Each is an empty
 * string when the object or the key is missing. toJson writes the same two keys back through
 * JsonUtils.safePut.
 */
package com.quatadex.android.h.model;

import com.quatadex.android.api.JsonUtils;

import org.json.JSONObject;

public class SplashMessage {

    public String content = "";
    public String hash = "";

    public static SplashMessage fromJson(JSONObject splashMessageObj) {
        SplashMessage message = new SplashMessage();
        if (splashMessageObj != null) {
            message.content = splashMessageObj.optString("content", "");
            message.hash = splashMessageObj.optString("hash", "");
        }
        return message;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        JsonUtils.safePut(jsonObject, "content", content);
        JsonUtils.safePut(jsonObject, "hash", hash);
        return jsonObject;
    }
}
