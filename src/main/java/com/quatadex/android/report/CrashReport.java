/*
 * A crash report in the ISSUE group whose message can be built from a Throwable.
 */
package com.quatadex.android.report;

import com.quatadex.android.net.ApiEnums.ReportEnums.ReportCategory;
import com.quatadex.android.net.ApiEnums.ReportEnums.ReportType;

public class CrashReport extends Report {
    public CrashReport() {
        super(ReportType.CRASH);
    }

    @Override
    public ReportCategory getGroup() {
        return ReportCategory.ISSUE;
    }

    public void setMessage(Throwable throwable) {
        // Only one level of cause is unwrapped: a RuntimeException wrapping IOException("disk")
        // gives "java.io.IOException -> disk".
        throwable = throwable.getCause() != null ? throwable.getCause() : throwable;
        setMessage(throwable.getClass().getName() + " -> " + throwable.getMessage());
    }
}
