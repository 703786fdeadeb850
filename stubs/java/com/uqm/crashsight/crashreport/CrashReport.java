// Stand-in for the CrashSight SDK's CrashReport (not served): keeps each posted exception, with the uid and version
// known to UQMCrash at that moment, in the reports list; nothing is uploaded.
package com.uqm.crashsight.crashreport;

import com.uqm.crashsight.core.api.crash.UQMCrash;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CrashReport {
    public static final List<String[]> reports = new CopyOnWriteArrayList<>();

    public static void setAppVersion(String version) {
        UQMCrash.appVersion = version;
    }

    public static void postException2(int category, String type, String message, String stack, String thread,
                                      int extra, String attachPath) {
        reports.add(new String[]{String.valueOf(category), type, message, stack, thread, UQMCrash.userId,
                UQMCrash.appVersion, attachPath});
    }
}
