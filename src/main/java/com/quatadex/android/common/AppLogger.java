package com.quatadex.android.common;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Reads and writes the "users" list of the identify answer (the testers who may log in).
 */
public class AppLogger {

    /**
     * A null array gives an empty list.
     */
    public static List fromJsonArray(JSONArray array) {
        List users = new ArrayList();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                users.add(array.opt(i));
            }
        }
        return users;
    }

    public static JSONArray toJson(List users) {
        return new JSONArray(users);
    }
}
