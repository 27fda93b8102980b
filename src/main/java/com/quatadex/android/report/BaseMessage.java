/*
 * Base for each outgoing report message: it records when the message was created and builds the
 * shared envelope of group, timestamp and data. Subclasses supply the group and the data object.
 */
package com.quatadex.android.report;

import com.quatadex.android.api.JsonSerializable;
import com.quatadex.android.api.JsonUtils;
import com.quatadex.android.net.ApiEnums.ReportEnums.ReportCategory;
import com.quatadex.android.net.Utils;

import org.json.JSONObject;

public abstract class BaseMessage implements JsonSerializable {

    private double timestamp;

    public BaseMessage() {
        // Taken once at construction; setTimestamp can replace it later.
        this.timestamp = Utils.getCurrentTimestamp();
    }

    public abstract ReportCategory getGroup();

    /**
     * Defaults to false; IssueReport overrides it to true.
     */
    public boolean requireSendNow() {
        return false;
    }

    public abstract JSONObject toDataJson();

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        JsonUtils.safePut(json, "group", getGroup().group);
        JsonUtils.safePut(json, "timestamp", timestamp);
        JsonUtils.safePut(json, "data", toDataJson());
        return json;
    }

    public double getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(double timestamp) {
        this.timestamp = timestamp;
    }
}
