/*
 * Builds the data for feedback and problem reports. It adds to Report's fields an issue id when
 * attachments exist, plus the localization keys split into original and modified arrays. Each
 * instance gets its own random local id, and requireSendNow returns true.
 */
package com.quatadex.android.report;

import com.quatadex.android.api.JsonUtils;
import com.quatadex.android.cycle.Attachment;
import com.quatadex.android.net.ApiEnums.ReportEnums.ReportCategory;
import com.quatadex.android.net.ApiEnums.ReportEnums.ReportType;
import com.quatadex.android.net.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An issue report with the usual info, its attachments and the
 * localization keys used, split into original and modified ones.
 */
public class IssueReport extends Report {
    private int rating = 0;
    /**
     * Generated once per instance and sent as issueid only when at least one attachment exists.
     */
    private String localIssueId = StringUtils.randomString();
    private JSONArray originalKeys = new JSONArray();
    private JSONArray modifiedKeys = new JSONArray();

    /**
     * Raw list of Attachment objects; callers get only a read-only view through getAttachments.
     */
    private List attachments = new ArrayList();

    /**
     * This method sets the type.
     *
     * @param type the report type.
     */
    public IssueReport(ReportType type) {
        super(type);
    }

    public void addAttachment(File attachment, File crashLog) {
        attachments.add(new Attachment(attachment, crashLog));
    }

    /**
     * Each call appends, so a key added twice appears twice in its array.
     */
    public void addMessageKeys(String localizedKey, boolean isModified) {
        if (isModified) {
            JsonUtils.safePut(modifiedKeys, localizedKey);
        } else {
            JsonUtils.safePut(originalKeys, localizedKey);
        }
    }

    public int getAttachmentCount() {
        return this.attachments.size();
    }

    public List getAttachments() {
        return Collections.unmodifiableList(this.attachments);
    }

    @Override
    public ReportCategory getGroup() {
        return ReportCategory.ISSUE;
    }

    public String getLocalIssueId() {
        return localIssueId;
    }

    public int getRating() {
        return rating;
    }

    public boolean isFinishSend(int attachmentCount) {
        // True when the combined key count equals the argument: 2 original plus 1 modified key
        // with an argument of 3 gives true.
        return this.originalKeys.length() + this.modifiedKeys.length() == attachmentCount;
    }

    @Override
    public boolean requireSendNow() {
        return true;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    @Override
    public JSONObject toDataJson() {
        // Starts from Report's object, which holds type, title, message, contact and any debug
        // info, then adds to it.
        JSONObject json = super.toDataJson();
        if (getAttachmentCount() > 0) {
            JsonUtils.safePut(json, "issueid", this.localIssueId);
        }

        JSONObject metaData = new JSONObject();
        JsonUtils.safePut(metaData, "original", originalKeys);
        JsonUtils.safePut(metaData, "modified", modifiedKeys);
        JsonUtils.safePut(json, "keys", metaData);

        return json;
    }
}
