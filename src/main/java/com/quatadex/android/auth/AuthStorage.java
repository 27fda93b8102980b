/*
 * Keeps one saved username and password in a private preferences file, reached through a single
 * lazily created instance. Writes use commit, so they are finished when the call returns.
 */
package com.quatadex.android.auth;

import android.content.Context;
import android.content.SharedPreferences;

public class AuthStorage {


    private static AuthStorage instance;

    private final SharedPreferences prefs;

    private AuthStorage(Context context) {
        prefs = context.getSharedPreferences("auth_storage", Context.MODE_PRIVATE);
    }

    /**
     * The first caller's context opens the preferences; contexts passed in later calls are
     * ignored.
     */
    public static AuthStorage getInstance(Context context) {
        if (instance == null) {
            instance = new AuthStorage(context);
        }
        return instance;
    }


    public void clean() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("username");
        editor.remove("password");
        editor.commit();
    }

    public String getPassword() {
        return prefs.getString("password", "");
    }


    public String getUsername() {
        return prefs.getString("username", "");
    }


    /**
     * A null or empty username leaves storage unchanged, and a null or empty password keeps
     * whatever password was stored before.
     */
    public void setAuth(CharSequence username, CharSequence password) {
        if (username == null || username.length() == 0) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("username", username.toString());
        if (password != null && password.length() > 0) {
            editor.putString("password", password.toString());
        }
        editor.commit();
    }

}
