/*
 * Holds a login reply: a status, plus a session key, a bootstrap and test cycles when the status
 * is OK. fromJson maps the status string first and fills the other fields only for OK, so for
 * every other status they stay null. getDefault builds an OK reply entirely on the client. The
 * equals and hashCode methods compare all four fields null-safely because of those possible nulls.
 */
package com.quatadex.android.h.response;

import com.quatadex.android.common.SessionInfo;
import com.quatadex.android.cycle.TestCycle;
import com.quatadex.android.h.model.Bootstrap;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LoginResponse {

    public LoginStatus status;
    public String sessionKey;
    public Bootstrap bootstrap;
    public List testCycles;

    public static LoginResponse fromJson(JSONObject jsonObject) {
        LoginResponse loginResponse = new LoginResponse();
        // A missing "status" key gives "", which LoginStatus.fromString maps to UNKNOWN.
        loginResponse.status = LoginStatus.fromString(jsonObject.optString("status", ""));
        if(loginResponse.status == LoginStatus.OK){
            // If the server omits "session_key", a locally generated key is used. The fallback key
            // is generated before the lookup even when the key is present.
            loginResponse.sessionKey = jsonObject.optString("session_key", SessionInfo.generateLocalSessionKey());
            // A missing "bootstrap" section yields Bootstrap.getDefault through fromJSONObject.
            loginResponse.bootstrap = Bootstrap.fromJSONObject(jsonObject.optJSONObject("bootstrap"));
            loginResponse.testCycles = TestCycle.fromJsonArray(jsonObject.optJSONArray("ut_test_cycles"));
        }
        return loginResponse;
    }

    /**
     * Produces an OK reply with a locally generated session key, the default bootstrap with FULL
     * permission, and an empty test-cycle list.
     */
    public static LoginResponse getDefault() {
        LoginResponse loginResponse = new LoginResponse();
        loginResponse.status = LoginStatus.OK;
        loginResponse.sessionKey = SessionInfo.generateLocalSessionKey();
        loginResponse.bootstrap = Bootstrap.getDefault();
        loginResponse.testCycles = new ArrayList();
        return loginResponse;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses an exact class match, so a subclass instance never equals a LoginResponse.
        if (o == null || getClass() != o.getClass()) return false;

        LoginResponse response = (LoginResponse) o;

        if (bootstrap != null ? !bootstrap.equals(response.bootstrap) : response.bootstrap != null) return false;
        if (sessionKey != null ? !sessionKey.equals(response.sessionKey) : response.sessionKey != null) return false;
        if (status != response.status) return false;
        if (testCycles != null ? !testCycles.equals(response.testCycles) : response.testCycles != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = status != null ? status.hashCode() : 0;
        result = 31 * result + (sessionKey != null ? sessionKey.hashCode() : 0);
        result = 31 * result + (bootstrap != null ? bootstrap.hashCode() : 0);
        result = 31 * result + (testCycles != null ? testCycles.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "LoginResponse{" +
                "status=" + status +
                ", sessionKey='" + sessionKey + '\'' +
                ", bootstrap=" + bootstrap +
                ", testCycles=" + testCycles +
                '}';
    }

    /**
     * Outcomes the login status string can take. Matching is case-insensitive against the names,
     * so "ok" gives OK, and null or unlisted text gives UNKNOWN.
     */
    public enum LoginStatus {
        OK,
        BAD_REQUEST,
        BAD_CREDENTIALS,
        BAD_APPLICATION,
        BAD_MODE,
        BAD_LIBRARY,
        BAD_ENVIRONMENT,
        APPLICATION_INACTIVE,
        TOO_MANY_DEVICES,
        BAD_CONDITION,
        BAD_TIMESTAMP,
        INTERNAL_ERROR,
        UNKNOWN;

        public static LoginStatus fromString(String statusString) {
            if (statusString != null) {
                for (LoginStatus status : LoginStatus.values()) {
                    if (statusString.equalsIgnoreCase(status.name())) {
                        return status;
                    }
                }
            }
            return UNKNOWN;
        }
    }
}
