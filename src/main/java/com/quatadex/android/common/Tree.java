package com.quatadex.android.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named values in the order they were set.
 */
public class Tree {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void setValue(String key, int value) {
        values.put(key, value);
    }

    public void setValue(String key, String value) {
        values.put(key, value);
    }
}
