/*
 * Bundles the permission level, the logging configuration and the update info that describe how
 * the client may run. fromJSONObject returns getDefault for a null object and otherwise hands each
 * section to its own parser. Every one of those parsers returns a non-null value, so instances
 * built by either factory have no null parts. toJson writes the same three keys back, and equals
 * and hashCode cover all three parts.
 */
package com.quatadex.android.h.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Bootstrap {
    /**
     * Public and mutable. hashCode and toJson dereference it, so it must not be set to null.
     */
    public Permission permissions;
    private Configuration configuration;
    private final Update update;

    public Bootstrap(Permission permissions, Configuration configuration, Update update) {
        this.permissions = permissions;
        this.configuration = configuration;
        this.update = update;
    }

    public static Bootstrap fromJSONObject(JSONObject jo){
        Bootstrap result;
        if(jo == null) {
            result = getDefault();
        }else {
            // optString gives "" for a missing key, and Permission.fromString maps "" to NONE. An
            // absent "permissions" key therefore yields NONE, not the FULL used by getDefault.
            Permission permissions = Permission.fromString(jo.optString("permissions"));
            Configuration configuration = Configuration.fromJSONObject(jo.optJSONObject("configuration"));
            Update update = Update.fromJson(jo.optJSONObject("update"));
            result = new Bootstrap(permissions, configuration, update);
        }
        return result;
    }

    /**
     * With no server data the client gets FULL permission, the default configuration and an update
     * with no link.
     */
    public static Bootstrap getDefault() {
        return new Bootstrap(Permission.FULL, Configuration.getDefault(), Update.getDefault());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Bootstrap)) return false;

        Bootstrap bootstrap = (Bootstrap) o;

        // configuration and update are dereferenced here, so an instance built through the
        // constructor with a null part throws instead of returning false.
        if (!configuration.equals(bootstrap.configuration)) return false;
        if (permissions != bootstrap.permissions) return false;
        if (!update.equals(bootstrap.update)) return false;

        return true;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public Update getUpdate() {
        return update;
    }

    @Override
    public int hashCode() {
        int result = update.hashCode();
        result = 31 * result + permissions.hashCode();
        result = 31 * result + configuration.hashCode();
        return result;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        // A JSONException is swallowed, so a failed put leaves the earlier keys in place and the
        // later ones missing.
        try {
            jsonObject.put("permissions", permissions.toString());
            jsonObject.put("configuration", configuration.toJson());
            jsonObject.put("update", update.toJson());
        } catch (JSONException ignored) {
        }

        return jsonObject;
    }
}
