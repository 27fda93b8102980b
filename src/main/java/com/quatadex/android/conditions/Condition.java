package com.quatadex.android.conditions;

import android.content.Context;

import com.quatadex.android.api.JsonSerializable;

/**
 * One snapshot of a device condition: acquire it, then read it as JSON.
 */
public interface Condition extends JsonSerializable {

    /**
     * The context may be null when the condition was built from a value already known.
     */
    void acquire(Context context);
}
