/*
 * Sends device API requests and turns the JSON replies into response objects. Each public call
 * picks an endpoint and a payload, then goes through execute. execute serializes the payload,
 * sends it with optional credentials through ApiConnection and wraps any IOException in
 * ApiException. Request, reply and failure are logged only when loggingEnabled is set, and
 * getInstance hands out one shared client.
 */
package com.quatadex.android.api;

import android.content.Context;
import android.util.Log;

import com.quatadex.android.h.request.AppInfoRequest;
import com.quatadex.android.h.request.StartupResponse;
import com.quatadex.android.h.response.LoginRequest;
import com.quatadex.android.h.response.LoginResponse;
import com.quatadex.android.message.json.EmailPayload;
import com.quatadex.android.message.json.ServerMessage;
import com.quatadex.android.logging.ClientLog;
import com.quatadex.android.report.JsonSource;
import com.quatadex.android.util.ApiConnection;

import java.io.IOException;

import org.json.JSONObject;

public class ApiClient implements ApiService {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static ApiClient instance = null;
    /**
     * Gates all three log helpers; while false nothing is written.
     */
    private static boolean loggingEnabled = false;

    private ApiClient() {
    }

    private void logException(String url, Exception e) {
        if (loggingEnabled) {
            ClientLog.i("QuataDex_API", "Exception from: " + url);
            ClientLog.i("QuataDex_API", Log.getStackTraceString(e));
        }
    }

    private void logRequest(String url, String json) {
        if (loggingEnabled) {
            ClientLog.i("QuataDex_API", "Request to: " + url);
            ClientLog.i("QuataDex_API", "With body:");
            ClientLog.i("QuataDex_API", json);
        }
    }

    private void logResponse(String url, String result) {
        if (loggingEnabled) {
            ClientLog.i("QuataDex_API", "Return from: " + url);
            ClientLog.i("QuataDex_API", "With response:");
            ClientLog.i("QuataDex_API", result);
        }
    }

    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Execute a request to QA Master API.
     *
     * @param context android context
     * @param url quatadex api endpoint
     * @param request a serializable request
     * @return the json parsed response
     * @throws ApiException
     */
    JSONObject execute(Context context, String url, JsonProvider request, String user, String password) throws ApiException {
        try {
            // Serializing before logging makes the logged body exactly the one that is sent.
            String json = request.toJson(context);
            logRequest(url, json);
            JSONObject result = new ApiConnection().sendRequest(url, json, user, password);
            // String.valueOf keeps logging from failing on a null result, which is logged as the
            // text "null".
            logResponse(url, String.valueOf(result));
            return result;
        } catch (IOException e) {
            logException(url, e);
            // ApiException extends IOException, so callers get one checked type for every
            // transport failure, with the original exception as its cause.
            throw new ApiException(e);
        }
    }

    @Override
    public StartupResponse identify(Context context, AppInfoRequest appData) throws ApiException {
        // identify and resetPasscode send no credentials and pass null user and password.
        return StartupResponse.fromJson(execute(context, "/device/identify", appData, null, null));
    }

    @Override
    public LoginResponse login(Context context, LoginRequest loginRequest, String user, String password) throws ApiException {
        return LoginResponse.fromJson(execute(context, "/device/login", loginRequest, user, password));
    }

    @Override
    public JSONObject messages(Context context, String json, String user, String password) throws ApiException {
        // The caller's string is sent unchanged, and the raw JSON reply is returned without being
        // parsed into a type.
        return execute(context, "/device/messages", new JsonSource(json), user, password);
    }

    @Override
    public ServerMessage resetPasscode(Context context, String url, String email) throws ApiException {
        // The endpoint here comes from the caller instead of a fixed path.
        return ServerMessage.fromJson(execute(context, url, new EmailPayload(email), null, null));
    }
}
