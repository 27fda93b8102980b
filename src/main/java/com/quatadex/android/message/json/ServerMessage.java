package com.quatadex.android.message.json;

import org.json.JSONObject;

/**
 * A server's plain answer: its "status" and "message".
 */
public class ServerMessage {
    public String status = "";
    public String message = "";

    public static ServerMessage fromJson(JSONObject json) {
        ServerMessage result = new ServerMessage();
        result.status = json.optString("status", "");
        result.message = json.optString("message", "");
        return result;
    }
}
