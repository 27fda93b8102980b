package com.quatadex.android.report;

import com.quatadex.android.api.JsonUtils;
import com.quatadex.android.common.DebugInfo;
import com.quatadex.android.net.ApiEnums.ReportEnums.ReportType;

import org.json.JSONObject;

public abstract class Report extends BaseMessage {
    protected String contact;
    protected String message;
    protected String title;

    private DebugInfo debugInfo = null;
    protected ReportType type;

    public Report(ReportType type) {
        this.type = type;
    }

    public String getContact() {
        return contact;
    }

    public DebugInfo getDebugInfo() {
        return debugInfo;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public ReportType getType() {
        return type;
    }

    /**
     * This method sets the contact information
     * of the user that can be sent on a feedback or report.
     *
     * @param contact the user contact info
     */
    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setDebugInfo(DebugInfo debugInfo) {
        this.debugInfo = debugInfo;
    }

    /**
     * This method sets the a brief description of the event.
     *
     * @param message brief description of the event
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * This method sets the title to identify the event.
     *
     * @param title issue title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public JSONObject toDataJson() {
        JSONObject json = new JSONObject();
        JsonUtils.safePut(json, "type", type.toString());
        JsonUtils.safePut(json, "title", title);
        JsonUtils.safePut(json, "message", message);
        JsonUtils.safePut(json, "contact", contact);
        if (this.debugInfo != null) {
            JsonUtils.safePut(json, "debug_info", debugInfo.toJson());
        }

        return json;
    }
}
