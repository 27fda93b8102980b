package com.quatadex.android.api;

import android.content.Context;

/**
 * All request payload must implement this interface.
 * It delegates the creation of a valid Json payload
 * to the class.
 */
public interface JsonProvider {
    String toJson(Context context);
}
