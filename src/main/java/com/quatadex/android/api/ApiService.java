/*
 * Declares the four device API calls and the checked ApiException they throw. It also exposes
 * fallback, a shared OfflineApi whose calls all fail, for use when the real client can't run.
 */
package com.quatadex.android.api;

import android.content.Context;

import com.quatadex.android.h.request.AppInfoRequest;
import com.quatadex.android.h.request.StartupResponse;
import com.quatadex.android.h.response.LoginRequest;
import com.quatadex.android.h.response.LoginResponse;
import com.quatadex.android.message.json.ServerMessage;

import java.io.IOException;

import org.json.JSONObject;

public interface ApiService {
    /**
     * Interface fields are implicitly static and final, so all users share this one instance.
     */
    public static final ApiService fallback = new OfflineApi();

    @SuppressWarnings("serial")
    class ApiException extends IOException {
        public ApiException(Exception e) {
            super(e);
        }

        public ApiException(String message) {
            super(message);
        }
    }

    StartupResponse identify(Context context, AppInfoRequest appInfoRequest) throws ApiException;

    LoginResponse login(Context context, LoginRequest loginRequest, String user, String password) throws ApiException;

    JSONObject messages(Context context, String json, String user, String password) throws ApiException;

    ServerMessage resetPasscode(Context context, String url, String email) throws ApiException;
}
