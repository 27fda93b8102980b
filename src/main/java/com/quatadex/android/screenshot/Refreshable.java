package com.quatadex.android.screenshot;

/**
 * A screen waiting for the result of a report.
 */
public interface Refreshable {
    void refresh(String result);
}
