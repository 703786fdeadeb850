/*
 * Wraps the CrashSight SDK behind ICrashReporter. initReport loads the native library, applies
 * configuration and initialises the SDK with an app id. After that, user id, app version and
 * handled-error reports are forwarded to the SDK.
 */
package com.solravik.igame;

import com.solravik.igame.platform.Platform;
import com.uqm.crashsight.core.api.crash.UQMCrash;
import com.uqm.crashsight.crashreport.CrashReport;

import sdk.ICrashReporter;

public class CrashReporter  extends ICrashReporter {
    public void init(String CrashSightUploadUrl, String CrashSightAppID, boolean debug){
        // The native library is loaded first, and every configure-before-init call is made ahead
        // of initWithAppId.
        System.loadLibrary("CrashSight");
        UQMCrash.configDebugModeBeforeInit(debug);
        UQMCrash.configCrashServerUrlBeforeInit(CrashSightUploadUrl);
        // Package info lookup is switched off, so the app version is taken from Platform on the
        // next line instead.
        UQMCrash.setEnableGetPackageInfo(false);
        UQMCrash.setAppVersion(Platform.getInstance().getAppversion());
        UQMCrash.initWithAppId(CrashSightAppID);
    }
    protected void initReport()
    {
        CrashSightAppID = "YOUR_CRASHSIGHT_APP_ID";
        CrashSightUploadUrl = "https://android.crashsight.qq.com/pb/async";
        init(CrashSightUploadUrl, CrashSightAppID, false);
    }

    protected void setUid(String uid)
    {
        UQMCrash.setUserId(uid);
    }
    protected void setAppVersion(String version)
    {
        CrashReport.setAppVersion(version);
    }

    protected void report(String nMessage)
    {
        // A plain message becomes an exception named ReportError with an empty backtrace.
        reportExc("ReportError", nMessage, "");
    }
    protected void reportExc(String name, String reason, String strBacktrace)
    {
        final int cate = 6;
        String thread = "";
        // The thread name is empty, and errorAttachPath is the field inherited from
        // ICrashReporter.
        CrashReport.postException2(cate, name, reason, strBacktrace, thread, 0, errorAttachPath);
    }
}
