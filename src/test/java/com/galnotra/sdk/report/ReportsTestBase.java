package com.galnotra.sdk.report;

import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;

import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.base.config.ConfigParams;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.context.SDKContext;
import com.galnotra.sdk.domestic.utils.OaidHelper;
import com.galnotra.sdk.lifecycle.SDKLifecycle;
import com.google.gson.Gson;
import com.solravik.igame.AppTestBase;
import com.solravik.igame.platform.Platform;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import adstub.AdCalls;
import sdk.ISDKInterface;
import sdkserver.ReportHandler;

/** Starts the app as a new process each time, with the reports' stand-ins cleared. */
public abstract class ReportsTestBase extends AppTestBase {
    private final ApplicationInfo appInfo = RuntimeEnvironment.getApplication().getApplicationInfo();
    private final String sourceDir = appInfo.sourceDir;

    @Before
    public void clearReports() {
        AdCalls.LOG.clear();
        ReportHandler.clear();
    }

    @After
    public void restoreApk() {
        appInfo.sourceDir = sourceDir;
    }

    /** Installs an APK whose packer wrote this JSON as its zip comment (the channel readers' data). */
    protected void apk(JSONObject comment) throws Exception {
        File apk = File.createTempFile("igame", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.closeEntry();
            zip.setComment(comment.toString());
        }
        appInfo.sourceDir = apk.getPath();
    }

    /** Ends the process's SDK (its once-per-process state) and starts the app again. */
    protected void startProcess() throws Exception {
        set(Class.forName("com.galnotra.sdk.base.spi.ModuleBootstrap"), null, "isBootstrapped", false);
        set(OaidHelper.class, null, "oaidCache", null);
        Field runOnce = OaidHelper.class.getDeclaredField("runOnceInit");
        runOnce.setAccessible(true);
        set(runOnce.getType(), runOnce.get(null), "deferred", null);
        set(LLHReport.class, null, "roleInfo", null);
        set(LLHReport.class, null, "manager", null);
        UserManager.getInstance().setCurrentUser(null);
        RuntimeEnvironment.getApplication().onCreate();
        launch();
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Changes one of the SDK's settings, as a package built with another value would have it. */
    protected static void setting(String key, Object value) throws Exception {
        JSONObject json = new JSONObject(new Gson().toJson(SDKConfig.configParams)).put(key, value);
        SDKConfig.configParams = new Gson().fromJson(json.toString(), ConfigParams.class);
        SDKConfig.isUseAdKit = SDKConfig.configParams.isUseAdKit();
    }

    /** The user confirms the agreement on the game's screen. */
    protected void agree() {
        SDKContext.getInstance().getLifecycle().moveTo(SDKLifecycle.State.AgreementConfirmed, game.get());
        // the DouYin host's init ends before the test goes on, so none of it runs into the next test
        waitFor(() -> ShadowLog.getLogsForTag("DouYinBaseModuleLoader").stream().anyMatch(l -> l.msg.startsWith("init ")));
    }

    protected static ISDKInterface sdk() {
        return Platform.getInstance().getSdk();
    }

    protected static boolean called(String line) {
        synchronized (AdCalls.LOG) {
            return AdCalls.LOG.stream().anyMatch(l -> l.startsWith(line));
        }
    }

    protected static void waitCalled(String line) {
        waitFor(() -> called(line));
    }

    protected static void assertCalled(String line) {
        assertTrue(line + " in " + AdCalls.LOG, called(line));
    }
}
