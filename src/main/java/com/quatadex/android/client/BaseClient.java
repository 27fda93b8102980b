package com.quatadex.android.client;

import android.Manifest;
import android.content.Context;

import com.quatadex.android.api.ApiClient;
import com.quatadex.android.api.ApiService;
import com.quatadex.android.auth.AuthStorage;
import com.quatadex.android.conditions.PermissionUtils;
import com.quatadex.android.cycle.SessionController;
import com.quatadex.android.h.model.Configuration;
import com.quatadex.android.h.response.LoginRequest;
import com.quatadex.android.h.response.LoginResponse;
import com.quatadex.android.logging.ClientLog;
import com.quatadex.android.report.BaseMessage;
import com.quatadex.android.report.ConditionMessage;

import org.json.JSONObject;

/**
 * The SDK's client: owns the current session, puts messages and conditions into it, logs testers
 * in and switches the session online when the network comes back.
 */
public class BaseClient {
    private static final String TAG = BaseClient.class.getSimpleName();

    private final SessionController sessionController;

    public BaseClient(Context context) {
        this.sessionController = SessionController.fromApi(context.getApplicationContext());
    }

    /**
     * Without the INTERNET permission every call goes to the offline fallback, which refuses.
     */
    private static ApiService api(Context context) {
        return PermissionUtils.hasPermission(context, Manifest.permission.INTERNET)
                ? ApiClient.getInstance() : ApiService.fallback;
    }

    /**
     * Blocks until the server answers. A failed call gives status UNKNOWN.
     */
    public LoginResponse login(Context context, String user, String password) {
        try {
            return api(context).login(context, new LoginRequest(), user, password);
        } catch (ApiService.ApiException e) {
            ClientLog.w(TAG, "Login failed: " + e.getMessage());
            return LoginResponse.fromJson(new JSONObject());
        }
    }

    /**
     * Logs in with the stored credentials and, on OK, gives the session the server's key.
     */
    public static void getIdForLocalSession(Context context, SessionController sessionController) {
        AuthStorage auth = AuthStorage.getInstance(context);
        LoginRequest request = new LoginRequest();
        request.setInitialCondition(sessionController.getSessionInfo().getInitialCondition());
        try {
            LoginResponse response = api(context).login(context, request, auth.getUsername(), auth.getPassword());
            ClientLog.d(TAG, "Session id request answered " + response.status);
            if (response.status == LoginResponse.LoginStatus.OK) {
                sessionController.updateSessionInfo(response, "");
            }
        } catch (ApiService.ApiException e) {
            ClientLog.w(TAG, "Session id request failed: " + e.getMessage());
        }
    }

    public SessionController getSessionController() {
        return sessionController;
    }

    public boolean putMessage(BaseMessage message) {
        return sessionController.putMessage(message);
    }

    /**
     * Only condition types the session's configuration lets through are kept.
     */
    public boolean putCondition(JSONObject condition, Configuration.ConditionType type) {
        if (!sessionController.getSessionInfo().getBootstrap().getConfiguration().getConditionFilter().contains(type)) {
            return false;
        }
        return putMessage(new ConditionMessage(condition.toString()));
    }

    public void onNetworkConnection() {
        sessionController.switchToOnlineMode();
    }
}
