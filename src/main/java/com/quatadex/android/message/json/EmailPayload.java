package com.quatadex.android.message.json;

import android.content.Context;

import com.quatadex.android.api.JsonProvider;
import com.quatadex.android.api.JsonUtils;

import org.json.JSONObject;

/**
 * Body of the passcode reset: {"email": ...}.
 */
public class EmailPayload implements JsonProvider {
    private final String email;

    public EmailPayload(String email) {
        this.email = email;
    }

    @Override
    public String toJson(Context context) {
        return JsonUtils.safePut(new JSONObject(), "email", email).toString();
    }
}
