/*
 * Holds one static reporter set by start and forwards the static setUserId, setVersion,
 * reportError and reportException calls to its abstract methods; before start these calls do
 * nothing.
 */
package sdk;

/**
 * The game's crash reporter.
 */
public abstract class ICrashReporter {
    /**
     * These fields are left for subclasses; nothing here reads them.
     */
    protected String CrashSightAppID;
    protected String CrashSightUploadUrl;
    protected String errorAttachPath;
    private static ICrashReporter sReporter;

    /**
     * Starts the game's reporter (Platform, with the third-party SDKs); the game's calls below
     * reach it from then on and are dropped before.
     */
    public static void start(ICrashReporter reporter) {
        // The reporter is stored before initReport runs, so calls made during initialization
        // already reach it.
        sReporter = reporter;
        reporter.initReport();
    }

    public static void setUserId(String uid) {
        if (sReporter != null) {
            sReporter.setUid(uid);
        }
    }

    public static void setVersion(String version) {
        if (sReporter != null) {
            sReporter.setAppVersion(version);
        }
    }

    public static void reportError(String message) {
        if (sReporter != null) {
            sReporter.report(message);
        }
    }

    public static void reportException(String name, String reason, String backtrace) {
        if (sReporter != null) {
            sReporter.reportExc(name, reason, backtrace);
        }
    }

    protected abstract void initReport();

    protected abstract void setUid(String uid);

    protected abstract void setAppVersion(String version);

    protected abstract void report(String message);

    protected abstract void reportExc(String name, String reason, String backtrace);
}
