package com.quatadex.android.net;

/**
 * Enums of the report API.
 */
public class ApiEnums {

    public static class ReportEnums {

        /**
         * Declared most severe first: Configuration compares the ordinals.
         */
        public enum LogLevel {
            ERROR("error"),
            WARNING("warning"),
            INFO("info"),
            DEBUG("debug"),
            VERBOSE("verbose");

            public final String level;

            LogLevel(String level) {
                this.level = level;
            }

            /**
             * Matching ignores case. A null or unknown string gives INFO.
             */
            public static LogLevel fromString(String level) {
                for (LogLevel candidate : values()) {
                    if (candidate.level.equalsIgnoreCase(level)) {
                        return candidate;
                    }
                }
                return INFO;
            }
        }

        public enum ReportCategory {
            ISSUE("issue"),
            CONDITION("condition"),
            LOG("log");

            public final String group;

            ReportCategory(String group) {
                this.group = group;
            }
        }

        public enum ReportType {
            CRASH,
            DEBUG,
            FEEDBACK
        }
    }
}
