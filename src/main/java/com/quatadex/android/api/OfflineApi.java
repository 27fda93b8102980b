/*
 * Stands in for the network client when the app lacks the INTERNET permission. Each call logs the
 * endpoint it was asked for and the missing permission, then throws ApiException, so no method
 * returns a value or touches the network. The class is package-private and reached through
 * ApiService.fallback.
 */
package com.quatadex.android.api;

import android.content.Context;

import com.quatadex.android.h.request.AppInfoRequest;
import com.quatadex.android.h.request.StartupResponse;
import com.quatadex.android.h.response.LoginRequest;
import com.quatadex.android.h.response.LoginResponse;
import com.quatadex.android.message.json.ServerMessage;
import com.quatadex.android.logging.ClientLog;

import org.json.JSONObject;

final class OfflineApi implements ApiService {
    OfflineApi() {
    }

    /**
     * Writes two info lines through ClientLog on every call, with no flag to turn them off.
     */
    void logUnavailable(String target) {
        ClientLog.i("QuataDex_API", "Can't run target: " + target);
        ClientLog.i("QuataDex_API", "Missing android.permission.INTERNET permission");
    }

    @Override
    public StartupResponse identify(Context context, AppInfoRequest appInfoRequest) throws ApiException {
        logUnavailable("device/identify");
        // Throwing instead of returning null sends callers down the same failure path as a network
        // error from ApiClient.
        throw new ApiException("Missing android.permission.INTERNET permission");
    }

    @Override
    public LoginResponse login(Context context, LoginRequest loginRequest, String user, String password) throws ApiException {
        logUnavailable("device/login");
        throw new ApiException("Missing android.permission.INTERNET permission");
    }

    @Override
    public JSONObject messages(Context context, String json, String user, String password) throws ApiException {
        logUnavailable("device/messages");
        throw new ApiException("Missing android.permission.INTERNET permission");
    }

    @Override
    public ServerMessage resetPasscode(Context context, String url, String email) throws ApiException {
        logUnavailable("resetpasscode");
        throw new ApiException("Missing android.permission.INTERNET permission");
    }
}
