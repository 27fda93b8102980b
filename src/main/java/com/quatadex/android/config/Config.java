/*
 * Holds the SDK settings, checks the API key through a KeyValidator, and records a rolling trace
 * of activity and click events plus custom user data for later reports. The three-argument
 * constructor and the Builder create the validator with KeyValidator.newInstance only after the
 * fields are set, because the choice reads apiKey and serverUrl. Its apply step may then change
 * serverUrl, betaMode and mode. The trace and user data are guarded by the object's lock, and
 * their getters hand back what was collected and start again empty.
 */
package com.quatadex.android.config;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.quatadex.android.Sdk;
import com.quatadex.android.config.key.KeyValidator;
import com.quatadex.android.api.JsonUtils;
import com.quatadex.android.logging.ClientLog;
import com.quatadex.android.lifecycle.TouchViewFinder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Config {

    private static final String TAG = Config.class.getSimpleName();

    public boolean utestEnabled = true;

    public String apiKey = "BAD_API_KEY";

    public String deviceId = "";

    public Sdk.Mode mode = Sdk.Mode.QA;

    public boolean reportOnShakeEnabled = true;

    public String defaultUser = null;

    /**
     * ChecksumKeyValidator compares against this default value to reject on-premise keys that have
     * no server URL of their own.
     */
    public String serverUrl = "http://ent.pre.service.example";

    public boolean betaMode = false;

    public JSONObject userData = null;

    /**
     * Newest entry last. Null until the first step is recorded or the first getStepTrace call.
     */
    public JSONArray stepTrace = null;

    public boolean closeOption = false;

    public KeyValidator keyValidator;

    /**
     * The validator is chosen for the default key, and apply is not run here.
     */
    public Config() {
        keyValidator = KeyValidator.newInstance(this);
    }

    public Config(String apiKey) {
        this.apiKey = apiKey;
        this.keyValidator = KeyValidator.newInstance(this);
    }

    /**
     * Fields are assigned before the validator is created so it reads the given key and server
     * URL. Apply then lets a beta key override serverUrl, betaMode and mode.
     */
    public Config(boolean utestEnabled, String apiKey,
                  Sdk.Mode mode, boolean reportOnShakeEnabled, String defaultUser, String serverUrl, String deviceId) {
        this.utestEnabled = utestEnabled;
        this.apiKey = apiKey;
        this.deviceId = deviceId;
        this.mode = mode;
        this.reportOnShakeEnabled = reportOnShakeEnabled;
        this.defaultUser = defaultUser;
        this.serverUrl = serverUrl;

        this.keyValidator = KeyValidator.newInstance(this);
        this.keyValidator.apply();
    }

    private synchronized void appendTrace(String step) {

        if (TextUtils.isEmpty(step)) return;

        if (stepTrace == null) {

            stepTrace = new JSONArray();
        }

        // keep at most 100 steps, dropping the oldest
        if (stepTrace.length() >= 100) {

            // JSONArray.remove exists only from KitKat on. Older releases get a copy without the
            // first element from the JsonUtils helper, which is why the field is reassigned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                stepTrace.remove(0);
            } else {
                stepTrace = JsonUtils.safeRemove(stepTrace, 0);
            }
        }

        // An entry is the local date and time to the millisecond, a tab, then the step text.
        String time = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
        JsonUtils.safePut(stepTrace, time + "\t" + step);
    }

    /**
     * Records, for example, "com.app.MainActivity was started" when active is true, or "... was
     * finished" when it is false.
     */
    public void addActivityTrace(Activity context, boolean active) {

        if (context == null) return;

        String action = active ? " was started" : " was finished";
        String step = context.getClass().getName() + action;
        appendTrace(step);
    }

    public void addEventTrace(Activity context, MotionEvent motionEvent) {

        if (context == null) return;

        TouchViewFinder viewFinder = TouchViewFinder.getInstance();
        View view = viewFinder.getTouchView(context, motionEvent);

        if (view == null) return;

        String viewName = "";

        // Ids above zero are looked up as resource entry names. Other ids, such as -1 for a view
        // without an id, become "resourceID=-1". If the lookup throws, the same fallback text is
        // used.
        int resourceID = 0;
        try {
            resourceID = view.getId();
            if (resourceID > 0) {
                viewName = context.getResources().getResourceEntryName(resourceID);
            } else {
                viewName = String.format("resourceID=%d", resourceID);
            }
        } catch (Exception e) {
            try {
                viewName = String.format("resourceID=%d", resourceID);
            } catch (Exception e_inner) {
                ClientLog.d(TAG, "get view resource failed: " + e.toString());
            }
        }

        String viewClassName = view.getClass().getName();

        String activityClassName = context.getClass().getName();

        String step = "In activity " + activityClassName + " View(" + viewName + ") of type " + viewClassName + " received a click event";
        appendTrace(step);
    }

    public String getDefaultUser() {
        return this.defaultUser;
    }

    /**
     * Drains the trace. It returns the entries gathered so far, or null if nothing was ever
     * recorded, and starts a new empty array.
     */
    public synchronized JSONArray getStepTrace() {
        JSONArray result = this.stepTrace;
        this.stepTrace = new JSONArray();
        return result;
    }

    /**
     * Returns the user data as JSON text and clears it, or an empty string if nothing was ever
     * set.
     */
    public synchronized String getUserData() {
        String strResult = "";
        if (this.userData != null) {
            strResult = userData.toString();
            this.userData = new JSONObject();
        }
        return strResult;
    }

    public boolean isValid() {
        return this.keyValidator.isValid();
    }

    public synchronized void setUserData(String key, String value) {
        if (userData == null) {
            userData = new JSONObject();
        }
        JsonUtils.safePut(userData, key, value);
    }

    /**
     * The constructor's validator saw only default values, so build replaces it after all
     * with-calls. Call build last.
     */
    public static class Builder implements ConfigBuilder {

        Config config;
        Context context;

        public Builder(Context context) {
            this.context = context;
            this.config = new Config();
        }

        @Override
        public Config build() {
            this.config.keyValidator = KeyValidator.newInstance(this.config);
            this.config.keyValidator.apply();
            return config;
        }

        @Override
        public ConfigBuilder withAPIKey(int resourceId) {
            // Reads the key text from a string resource through the builder's context.
            config.apiKey = context.getString(resourceId);
            return this;
        }

        @Override
        public ConfigBuilder withAPIKey(String val) {
            config.apiKey = val;
            return this;
        }

        @Override
        public ConfigBuilder withCloseOption(boolean val) {
            config.closeOption = val;
            return this;
        }

        @Override
        public ConfigBuilder withDefaultUser(String val) {
            config.defaultUser = val;
            return this;
        }

        @Override
        public ConfigBuilder withDeviceID(String val) {
            config.deviceId = val;
            return this;
        }

        @Override
        public ConfigBuilder withMode(Sdk.Mode val) {
            config.mode = val;
            return this;
        }

        @Override
        public ConfigBuilder withReportOnShakeEnabled(boolean val) {
            config.reportOnShakeEnabled = val;
            return this;
        }

        @Override
        public ConfigBuilder withServerURL(String val) {
            config.serverUrl = val;
            return this;
        }

        @Override
        public ConfigBuilder withUTestEnabled(boolean val) {
            config.utestEnabled = val;
            return this;
        }

    }

}
