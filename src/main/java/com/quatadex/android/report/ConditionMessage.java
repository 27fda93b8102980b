/*
 * Carries a condition tree given as a JSON string, parsed once at construction, and sends that
 * tree as the data of a CONDITION message.
 */
package com.quatadex.android.report;

import com.quatadex.android.net.ApiEnums.ReportEnums.ReportCategory;

import org.json.JSONException;
import org.json.JSONObject;

public class ConditionMessage extends BaseMessage {
    private JSONObject conditionTree;

    public ConditionMessage(String tree) {
        // A null string is rejected before parsing.
        if (tree == null) {
            throw new IllegalArgumentException("Condition tree must not be null");
        }

        try {
            this.conditionTree = new JSONObject(tree);
        } catch (JSONException e) {
            // ignored
        }
    }

    @Override
    public ReportCategory getGroup() {
        return ReportCategory.CONDITION;
    }

    @Override
    public JSONObject toDataJson() {
        return conditionTree;
    }
}
