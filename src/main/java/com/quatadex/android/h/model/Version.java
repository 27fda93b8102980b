/*
 * Pairs an integer version number with a display name. It is read from the JSON keys "number" and
 * "name" and written back to them. It is also exported to a Tree under the same keys and formatted
 * as "name (number)".
 */
package com.quatadex.android.h.model;

import com.quatadex.android.common.Tree;

import org.json.JSONException;
import org.json.JSONObject;

public class Version {
    private int number;
    private String name;

    public Version(int number, String name) {
        this.number = number;
        this.name = name;
    }

    public static Version fromJSONObject(JSONObject jo){
        Version result;
        if(jo == null) {
            result = new Version(0, "");
        }else {
            // optInt gives 0 for a missing or non-numeric value, and optString gives "". A partial
            // object still builds a Version.
            int number = jo.optInt("number");
            String name = jo.optString("name");
            result = new Version(number, name);
        }
        return result;
    }

    public static Version getDefault(){
        return new Version(0, "");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Version)) return false;

        Version version = (Version) o;

        if (number != version.number) return false;
        // The name comparison is null-safe because the constructor accepts a null name.
        if (name != null ? !name.equals(version.name) : version.name != null) return false;

        return true;
    }

    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }

    @Override
    public int hashCode() {
        int result = number;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("number", number);
            jsonObject.put("name", name);
        } catch (JSONException ignored) {}
        return jsonObject;
    }

    @Override
    public String toString() {
        // For example, Version(12, "1.4.0") prints "1.4.0 (12)".
        return String.format("%s (%d)", name, number);
    }

    /**
     * Uses the same keys as toJson, so both exports describe the version identically.
     */
    public Tree toTree(){
        Tree tree = new Tree();
        tree.setValue("number", number);
        tree.setValue("name", name);
        return tree;
    }
}
