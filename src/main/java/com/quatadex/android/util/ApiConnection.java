package com.quatadex.android.util;

import com.quatadex.android.net.ApiClient;

import java.io.IOException;

import org.json.JSONObject;

/**
 * JSON POST for the API client, done by the HTTP transport in net.
 */
public class ApiConnection {

    public JSONObject sendRequest(String url, String json, String user, String password) throws IOException {
        return new ApiClient().sendRequest(url, json, user, password);
    }
}
