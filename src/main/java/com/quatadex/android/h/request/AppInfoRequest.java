/*
 * Builds the JSON body for the app-info request. It includes the configured application key, the
 * version read through AppVersion for the given context, the version held by QuataDex.appInfo, a
 * mode label, and the full current condition from ConditionHub. Each field is added through
 * JsonUtils.safePut, and the result is returned as a string.
 */
package com.quatadex.android.h.request;

import android.content.Context;

import com.quatadex.android.QuataDex;
import com.quatadex.android.QuataDexSettings;
import com.quatadex.android.common.AppVersion;
import com.quatadex.android.client.ConditionHub;
import com.quatadex.android.api.JsonProvider;
import com.quatadex.android.api.JsonUtils;
import com.quatadex.android.h.model.Version;

import org.json.JSONObject;

public class AppInfoRequest implements JsonProvider {

    @Override
    public String toJson(Context context) {
        Version libVersionObject = new Version(AppVersion.getVersionNumber(context),
                AppVersion.getVersionName(context));

        JSONObject jsonObject = new JSONObject();
        JsonUtils.safePut(jsonObject, "application_key", QuataDex.Config.apiKey);
        JsonUtils.safePut(jsonObject, "library_version", libVersionObject.toJson());
        JsonUtils.safePut(jsonObject, "application_version", QuataDex.appInfo.getVersion().toJson());
        // Any mode other than QA is reported as "MARKET_MODE".
        JsonUtils.safePut(jsonObject, "mode", (QuataDex.Config.mode == QuataDexSettings.Mode.QA ? "QA_MODE" : "MARKET_MODE"));
        JsonUtils.safePut(jsonObject, "initial_condition", ConditionHub.getFullCondition(context));
        return jsonObject.toString();
    }
}
