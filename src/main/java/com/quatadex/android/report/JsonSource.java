/*
 * Wraps a ready-made JSON string as a request payload, returned unchanged whatever the context.
 */
package com.quatadex.android.report;

import android.content.Context;

import com.quatadex.android.api.JsonProvider;

public class JsonSource implements JsonProvider {
    String json;

    public JsonSource(String json) {
        this.json = json;
    }

    @Override
    public String toJson(Context context) {
        return json;
    }
}
