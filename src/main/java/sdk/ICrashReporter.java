package sdk;

/**
 * The game's crash reporter.
 */
public abstract class ICrashReporter {
    protected String CrashSightAppID;
    protected String CrashSightUploadUrl;
    protected String errorAttachPath;

    protected abstract void initReport();

    protected abstract void setUid(String uid);

    protected abstract void setAppVersion(String version);

    protected abstract void report(String message);

    protected abstract void reportExc(String name, String reason, String backtrace);
}
