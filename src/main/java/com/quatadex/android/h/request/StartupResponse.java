/*
 * Turns the startup reply into a status, a bootstrap, a user list, a splash message and endpoints,
 * and writes them back under the same keys. fromJson reads the raw sections first and then hands
 * each one to its own parser. Bootstrap, SplashMessage and Endpoints each cope with a missing
 * section, so those three fields are always set after parsing. toJson mirrors the keys fromJson
 * reads.
 */
package com.quatadex.android.h.request;

import com.quatadex.android.common.AppLogger;
import com.quatadex.android.client.ClientStatus;
import com.quatadex.android.api.JsonUtils;
import com.quatadex.android.h.model.Bootstrap;
import com.quatadex.android.h.model.Configuration;
import com.quatadex.android.h.model.Endpoints;
import com.quatadex.android.h.model.SplashMessage;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StartupResponse {

    public static final String TAG = StartupResponse.class.getSimpleName();
    ClientStatus result;
    Bootstrap bootstrap;
    List users;
    SplashMessage splashMessage;
    Endpoints endpoints;

    public StartupResponse(ClientStatus result, Bootstrap bootstrap, List users,
                           SplashMessage splashMessage, Endpoints endpoints) {
        this.result = result;
        this.bootstrap = bootstrap;
        this.users = users;
        this.splashMessage = splashMessage;
        this.endpoints = endpoints;
    }

    /**
     * jo must be non-null, since it is read without a check. A missing "status" key passes "" to
     * ClientStatus.fromString.
     */
    public static StartupResponse fromJson(JSONObject jo) {
        String status = jo.optString("status");
        JSONObject bootstrapObject = jo.optJSONObject("bootstrap");
        JSONArray potentialUsersObject = jo.optJSONArray("users");
        JSONObject splashMessageObject = jo.optJSONObject("message");
        JSONObject endpointsObject = jo.optJSONObject("endpoints");
        ClientStatus result = ClientStatus.fromString(status);
        Bootstrap bootstrap = Bootstrap.fromJSONObject(bootstrapObject);
        // The raw List element type is whatever AppLogger.fromJsonArray produces, and toJson
        // writes it back through AppLogger.toJson.
        List potentialUsers = AppLogger.fromJsonArray(potentialUsersObject);
        SplashMessage splashMessage = SplashMessage.fromJson(splashMessageObject);
        Endpoints endpoints = Endpoints.fromJson(endpointsObject);
        return new StartupResponse(result, bootstrap, potentialUsers, splashMessage, endpoints);
    }

    public Bootstrap getBootstrap() {
        return bootstrap;
    }

    /**
     * Delegates to bootstrap, which fromJson always sets. An instance built through the
     * constructor needs a non-null bootstrap here.
     */
    public Configuration getConfiguration() {
        return bootstrap.getConfiguration();
    }

    public Endpoints getEndpoints() {
        return endpoints;
    }

    public ClientStatus getResult() {
        return result;
    }

    public SplashMessage getSplashMessage() {
        return splashMessage;
    }

    public List getUsers() {
        return users;
    }

    /**
     * Dereferences result, bootstrap, splashMessage and endpoints, so all four must be non-null.
     */
    public String toJson(){
        JSONObject object = new JSONObject();
        JsonUtils.safePut(object, "status", result.toString());
        JsonUtils.safePut(object, "bootstrap", bootstrap.toJson());
        JsonUtils.safePut(object, "users", AppLogger.toJson(users));
        JsonUtils.safePut(object, "message", splashMessage.toJson());
        JsonUtils.safePut(object, "endpoints", endpoints.toJson());
        return object.toString();
    }

}
