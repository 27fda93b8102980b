/*
 * Describes a possible app update: a version, a link and a changelog. fromJson falls back to
 * getDefault for a null object, which gives version 0 with an empty name and empty strings.
 * hasUpdate treats a non-empty link as the sign that an update exists. equals, hashCode and toJson
 * cover all three fields.
 */
package com.quatadex.android.h.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Update {
    public Version currentVersion;
    public String link;
    public String changelog;

    public Update(Version currentVersion, String link, String changelog) {
        this.currentVersion = currentVersion;
        this.link = link;
        this.changelog = changelog;
    }

    public static Update fromJson(JSONObject jo){
        Update result;
        if(jo == null){
            result = Update.getDefault();
        } else {
            Version currentVersion = Version.fromJSONObject(jo.optJSONObject("current_version"));
            // optString yields "" for a missing key, so after parsing link and changelog are never
            // null. A missing link makes hasUpdate false.
            String link = jo.optString("link");
            String changelog = jo.optString("changelog");
            result = new Update(currentVersion, link, changelog);
        }
        return result;
    }

    public static Update getDefault(){
        return new Update(Version.getDefault(), "", "");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Update)) return false;

        Update update = (Update) o;

        // All three fields are dereferenced here and in hashCode, so they must be non-null. The
        // public fields can be reassigned after construction.
        if (!changelog.equals(update.changelog)) return false;
        if (!link.equals(update.link)) return false;
        if (!currentVersion.equals(update.currentVersion)) return false;

        return true;
    }

    public boolean hasUpdate(){
        // TextUtils.isEmpty is true for both null and "", so either means no update.
        return !TextUtils.isEmpty(link);
    }

    @Override
    public int hashCode() {
        int result = currentVersion.hashCode();
        result = 31 * result + link.hashCode();
        result = 31 * result + changelog.hashCode();
        return result;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("link", link);
            jsonObject.put("changelog", changelog);
            // A null version is passed to put as null, which in org.json removes the
            // "current_version" key instead of storing a value.
            jsonObject.put("current_version", currentVersion != null ? currentVersion.toJson() : null);
        } catch (JSONException ignored) {}
        return jsonObject;
    }
}
