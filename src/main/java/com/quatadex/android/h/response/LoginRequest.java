/*
 * Builds the JSON body for a login. It includes the version from AppVersion, the mode label, the
 * application key and version from QuataDex.appInfo, the package name, an initial condition and a
 * timestamp. A caller can supply the initial condition as JSON text through setInitialCondition
 * before calling toJson. Otherwise the full current condition is collected from ConditionHub while
 * the body is built.
 */
package com.quatadex.android.h.response;

import android.content.Context;

import com.quatadex.android.QuataDex;
import com.quatadex.android.QuataDexSettings;
import com.quatadex.android.common.AppVersion;
import com.quatadex.android.client.ConditionHub;
import com.quatadex.android.net.Utils;
import com.quatadex.android.api.JsonProvider;
import com.quatadex.android.api.JsonUtils;
import com.quatadex.android.h.model.Version;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest implements JsonProvider {

    /**
     * Raw JSON text. Null means the live condition is gathered in toJson.
     */
    String initialCondition;

    public LoginRequest() {
    }

    public void setInitialCondition(String initialCondition) {
        this.initialCondition = initialCondition;
    }

    @Override
    public String toJson(Context context) {
        Version libVersionObject = new Version(AppVersion.getVersionNumber(context),
                AppVersion.getVersionName(context));

        JSONObject jsonObject = new JSONObject();
        JsonUtils.safePut(jsonObject, "library_version", libVersionObject.toJson());
        JsonUtils.safePut(jsonObject, "mode", QuataDex.Config.mode == QuataDexSettings.Mode.QA ? "QA_MODE" : "MARKET_MODE");
        JsonUtils.safePut(jsonObject, "application_key", QuataDex.appInfo.getApiKey());
        JsonUtils.safePut(jsonObject, "app_platform_id", context.getPackageName());
        JsonUtils.safePut(jsonObject, "application_version", QuataDex.appInfo.getVersion().toJson());

        // Supplied text is parsed into an object so it is sent as nested JSON rather than as a
        // quoted string.
        if(initialCondition == null){
            JsonUtils.safePut(jsonObject, "initial_condition", ConditionHub.getFullCondition(context));
        }else {
            try {
                JSONObject condition = new JSONObject(initialCondition);
                JsonUtils.safePut(jsonObject, "initial_condition", condition);
            } catch (JSONException e) {
                // Unparseable text, for example "abc", sends an empty object instead of failing
                // the request.
                JsonUtils.safePut(jsonObject, "initial_condition", new JSONObject());
            }
        }

        // Taken after everything else, at the moment the body is built.
        JsonUtils.safePut(jsonObject, "timestamp", Utils.getCurrentTimestamp());

        return jsonObject.toString();
    }
}
