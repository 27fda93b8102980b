package com.quatadex.android.common;

import com.quatadex.android.cycle.TestCycle;
import com.quatadex.android.h.model.Bootstrap;
import com.quatadex.android.net.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describes one session: its key (also the name of its directory), the server's bootstrap, the
 * test cycle and the condition it started with. A key made on the device starts with "local-"
 * until the server gives one.
 */
public class SessionInfo {
    private static final String LOCAL_PREFIX = "local-";

    private final String initialCondition;
    private final String sessionKey;
    private final Bootstrap bootstrap;
    private final TestCycle testCycle;
    private final String initialTitle;

    public SessionInfo(String initialCondition, String sessionKey, Bootstrap bootstrap,
                       TestCycle testCycle, String initialTitle) {
        this.initialCondition = initialCondition;
        this.sessionKey = sessionKey;
        this.bootstrap = bootstrap;
        this.testCycle = testCycle;
        this.initialTitle = initialTitle;
    }

    public static String generateLocalSessionKey() {
        return LOCAL_PREFIX + StringUtils.randomString();
    }

    /**
     * Reads a JSON "session_info" file ("initial_condition", "session_key", "bootstrap",
     * "test_cycle", "initial_title"). A missing or unreadable file gives a local session named
     * after its directory, with the default bootstrap and test cycle.
     */
    public static SessionInfo readFromFile(File file) {
        try {
            FileInputStream in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int read = in.read(data);
            in.close();
            JSONObject json = new JSONObject(new String(data, 0, Math.max(read, 0), "UTF-8"));
            return new SessionInfo(json.optString("initial_condition", "{}"),
                    json.getString("session_key"),
                    Bootstrap.fromJSONObject(json.optJSONObject("bootstrap")),
                    TestCycle.fromJson(json.optJSONObject("test_cycle")),
                    json.optString("initial_title", ""));
        } catch (IOException | JSONException e) {
            return new SessionInfo("{}", file.getParentFile().getName(), Bootstrap.getDefault(),
                    TestCycle.getDefault(), "");
        }
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public Bootstrap getBootstrap() {
        return bootstrap;
    }

    public boolean isLocal() {
        return sessionKey == null || sessionKey.startsWith(LOCAL_PREFIX);
    }

    public String getInitialCondition() {
        return initialCondition;
    }

    public TestCycle getTestCycle() {
        return testCycle;
    }
}
