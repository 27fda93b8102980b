/*
 * Holds the logging settings: whether emulator runs are logged, the minimum log level, and which
 * condition categories are selected. fromJSONObject reads the keys "log_emulator", "logging_level"
 * and "condition_filter", and falls back to getDefault when the whole object is null. toJson
 * writes the same keys back, with the filter written as an object of key-to-true entries, the
 * shape parseConditionFilter reads. isLevelAtLeast compares a level string against a threshold
 * using the LogLevel declaration order.
 */
package com.quatadex.android.h.model;

import com.quatadex.android.net.ApiEnums;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Configuration {

    public static final String TAG = Configuration.class.getSimpleName();

    /**
     * Each category carries the JSON key used inside "condition_filter". NETWORK uses
     * "networking", not its constant name.
     */
    public enum ConditionType{
        SCREEN("screen"),
        POWER("power"),
        LOCATION("location"),
        NETWORK("networking"),
        TELEPHONY("telephony"),
        SYSTEM("system"),
        CUSTOM("custom");

        private String key;

        ConditionType(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    boolean logEmulator;
    ApiEnums.ReportEnums.LogLevel minLogLevel;
    /**
     * Filled as a LinkedHashSet by both factories, so toJson writes keys in insertion order.
     */
    Set<ConditionType> conditionFilter;

    public Configuration(boolean logEmulator, ApiEnums.ReportEnums.LogLevel minLogLevel, Set<ConditionType> conditionFilter) {
        this.logEmulator = logEmulator;
        this.minLogLevel = minLogLevel;
        this.conditionFilter = conditionFilter;
    }

    /**
     * Walks the categories in declaration order and keeps those whose key reads as true. For
     * example, {"screen":true,"power":false} gives {SCREEN}, and missing keys count as false. A
     * null object gives an empty set, not the default SCREEN/LOCATION/NETWORK set.
     */
    static Set<ConditionType> parseConditionFilter(JSONObject conditionFilterObject){
        Set<ConditionType> conditionFilter = new LinkedHashSet<>();
        if(conditionFilterObject == null){
            return conditionFilter;
        }
        for(ConditionType c : ConditionType.values()){
            if(conditionFilterObject.optBoolean(c.getKey(), false)){
                conditionFilter.add(c);
            }
        }
        return conditionFilter;
    }

    public static com.quatadex.android.h.model.Configuration fromJSONObject(JSONObject jo) {
        com.quatadex.android.h.model.Configuration result;
        if(jo == null) {
            result = getDefault();
        }else {
            // A missing "log_emulator" key means emulator logging is on. A missing "logging_level"
            // passes null to LogLevel.fromString.
            boolean logEmulator = jo.optBoolean("log_emulator", true);
            ApiEnums.ReportEnums.LogLevel minLogLevel = ApiEnums.ReportEnums.LogLevel.fromString(jo.optString("logging_level", null));
            Set<ConditionType> conditionFilter = parseConditionFilter(jo.optJSONObject("condition_filter"));
            result = new Configuration(logEmulator, minLogLevel, conditionFilter);
        }
        return result;
    }

    /**
     * Selects SCREEN, LOCATION and NETWORK in that order, turns emulator logging on and uses INFO
     * as the minimum level.
     */
    public static com.quatadex.android.h.model.Configuration getDefault() {
        Set<ConditionType> conditionFilter = new LinkedHashSet<>();
        conditionFilter.add(ConditionType.SCREEN);
        conditionFilter.add(ConditionType.LOCATION);
        conditionFilter.add(ConditionType.NETWORK);
        return new Configuration(true, ApiEnums.ReportEnums.LogLevel.INFO, conditionFilter);
    }

    /**
     * Returns true when the parsed level's ordinal is less than or equal to the threshold's. A
     * level declared earlier than or at the threshold in LogLevel passes, and one declared later
     * fails.
     */
    public static boolean isLevelAtLeast(String logLevelToCheck, ApiEnums.ReportEnums.LogLevel lowestSeverity) {
        ApiEnums.ReportEnums.LogLevel actualLogLevel = ApiEnums.ReportEnums.LogLevel.fromString(logLevelToCheck);
        return actualLogLevel.ordinal() <= lowestSeverity.ordinal();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Configuration)) return false;

        Configuration that = (Configuration) o;

        if (logEmulator != that.logEmulator) return false;
        // The filter comparison is null-safe. The enum level is compared by identity.
        if (conditionFilter != null ? !conditionFilter.equals(that.conditionFilter) : that.conditionFilter != null)
            return false;
        if (minLogLevel != that.minLogLevel) return false;

        return true;
    }

    public Set<ConditionType> getConditionFilter() {
        return conditionFilter;
    }

    public ApiEnums.ReportEnums.LogLevel getMinLogLevel() {
        return minLogLevel;
    }

    @Override
    public int hashCode() {
        int result = (logEmulator ? 1 : 0);
        result = 31 * result + (minLogLevel != null ? minLogLevel.hashCode() : 0);
        result = 31 * result + (conditionFilter != null ? conditionFilter.hashCode() : 0);
        return result;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("log_emulator", logEmulator);
            // Requires minLogLevel and conditionFilter to be non-null; toJson dereferences both.
            // Only selected categories are written, each as true.
            jsonObject.put("logging_level", minLogLevel.level);
            JSONObject filterInJson = new JSONObject();
            for(ConditionType conditionType : conditionFilter) {
                filterInJson.put(conditionType.getKey(), true);
            }
            jsonObject.put("condition_filter", filterInJson);
        } catch (JSONException ignored) {}
        return jsonObject;
    }
}
