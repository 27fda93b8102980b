package com.quatadex.android.report;

import com.quatadex.android.api.JsonUtils;
import com.quatadex.android.net.ApiEnums.ReportEnums.LogLevel;
import com.quatadex.android.net.ApiEnums.ReportEnums.ReportCategory;
import com.quatadex.android.net.ApiEnums.ReportEnums.ReportType;

import org.json.JSONObject;

public class LogReport extends Report {
    private LogLevel level = LogLevel.INFO;
    private String tag;

    public LogReport() {
        super(ReportType.DEBUG);
    }

    @Override
    public ReportCategory getGroup() {
        return ReportCategory.LOG;
    }

    public LogLevel getLevel() {
        return level;
    }

    public String getTag() {
        return tag;
    }

    /**
     * This method sets the level.
     * <p>
     * Check {@link LogLevel#fromString(String)} for the valid values.
     *
     *  @param logLevel a valid log level
     */
    public void setLevel(String logLevel) {
        this.level = LogLevel.fromString(logLevel);
    }

    /**
     * This method sets the tag.
     *
     * @param tag a string to identify the report.
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public JSONObject toDataJson() {
        JSONObject json = super.toDataJson();
        JsonUtils.safePut(json, "tag", this.tag);
        JsonUtils.safePut(json, "level", this.level.level);

        return json;
    }
}
