/*
 * Checks the douyin_install report that reaches the server after the agreement. The report carries
 * the device OAID and the Hume extra read from the APK's zip comment. It goes once and is not
 * repeated on a later start, and when either value is missing it is skipped with a log line. Each
 * test sets MdidSdkHelper.deviceOaid, builds an APK, then calls startProcess and agree in that
 * order, polling server rows or the interceptor's log tag.
 */
package com.galnotra.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.galnotra.sdk.base.report.OaidService;
import com.galnotra.sdk.base.spi.ServiceManager;
import com.galnotra.sdk.context.SDKContext;
import com.galnotra.sdk.domestic.utils.HumeSDKHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import adstub.AdCalls;
import igame.Game;
import sdkserver.ReportHandler;

/** The modules' DouYin install report with the device's OAID and the APK's Hume extra. */
public class DouYinInstallTest extends ReportsTestBase {
    /**
     * The extra the APK carries; the report must echo it unchanged as attribution_ex.
     */
    private static final String EXTRA = "{\"aid\":\"1128\",\"cid\":\"77\"}";

    @After
    public void restoreDevice() {
        MdidSdkHelper.deviceOaid = null;
    }

    /** Installs an APK whose packer wrote this Hume extra, or none. */
    private void apkWithHumeExtra(String humeExtra) throws Exception {
        // A null extra still writes an empty JSON comment, so the APK exists but has no hume_extra
        // key.
        apk(humeExtra == null ? new JSONObject() : new JSONObject().put("hume_extra", humeExtra));
    }

    private static void waitLogged(String text) {
        // Matches any message containing the text, so a partial phrase such as "reported(true)" is
        // enough.
        waitFor(() -> ShadowLog.getLogsForTag("DouYinInstallInterceptor").stream().anyMatch(l -> l.msg.contains(text)));
    }

    @Test
    public void afterTheAgreementTheInstallGoesOnceWithOaidAndHumeExtraAndNotOnTheNextStart() throws Exception {
        MdidSdkHelper.deviceOaid = "oaid-7f3a";
        apkWithHumeExtra(EXTRA);
        startProcess();
        // a second start in the same process loads no module again
        SDKContext.getInstance().start();
        // the SDK's own OAID read (as LilithSDKDomesticProxy.initOAid asks) waits beside the install report
        List<String> oaids = new ArrayList<>();
        // A second OAID reader, registered before the agreement, waits on the same device read as
        // the install report and collects what it gets.
        ServiceManager.getInstance().get(OaidService.class).initOaid(game.get(), (ok, code, oaid) -> oaids.add(oaid));
        agree();
        // Both are awaited because the report and the OAID callback finish independently.
        waitFor(() -> !ReportHandler.logs("douyin_install").isEmpty() && !oaids.isEmpty());
        assertEquals(List.of("oaid-7f3a"), oaids);
        JSONObject content = new JSONObject(ReportHandler.logs("douyin_install").get(0).get("custom_content"));
        assertEquals("oaid-7f3a", content.getString("oaid"));
        assertEquals(EXTRA, content.getString("attribution_ex"));
        // One MDID init across two starts and two readers shows the device is read once per
        // process.
        assertEquals(1, AdCalls.starting("MdidSdkHelper.InitSdk").size());
        assertEquals(1, ShadowLog.getLogsForTag("DouYinBaseModuleLoader").stream().filter(l -> l.msg.equals("dou yin init.")).count());
        sdk().GetSLSTagParams(game.get());
        // The same OAID also appears in the tag params the game receives, read back with
        // Game.last(63).
        assertEquals("oaid-7f3a", new JSONObject(Game.last(63)[1]).getString("oaid"));

        // In a new process the interceptor logs that it already reported, and the row count stays
        // at one.
        startProcess();
        agree();
        waitLogged("reported(true)");
        assertEquals(1, ReportHandler.logs("douyin_install").size());
    }

    @Test
    public void withoutOaidOrHumeExtraNothingIsSentAndALaterStartTriesAgain() throws Exception {
        apkWithHumeExtra(EXTRA);
        startProcess();
        agree();
        // With no OAID the report is skipped with this log line.
        waitLogged("oaid is null or blank");

        MdidSdkHelper.deviceOaid = "oaid-7f3a";
        apkWithHumeExtra(null);
        startProcess();
        agree();
        // Now the OAID exists but the APK has no extra, so the skip names the attribution extra
        // instead.
        waitLogged("attributionEx is null or blank");
        assertTrue(ReportHandler.logs("douyin_install").isEmpty());

        // With both values present a later start sends the report, so the earlier skips were not
        // kept as done.
        apkWithHumeExtra(EXTRA);
        startProcess();
        agree();
        waitFor(() -> !ReportHandler.logs("douyin_install").isEmpty());
    }

    @Test
    public void humeExtraFallsBackToTheCachedValueWhenTheApkHasNone() throws Exception {
        apkWithHumeExtra(EXTRA);
        assertEquals(EXTRA, HumeSDKHelper.INSTANCE.getAttributionExFromApk(RuntimeEnvironment.getApplication()));
        apkWithHumeExtra(null);
        // The second read, from an APK without the key, still returns the value the first read
        // found.
        assertEquals(EXTRA, HumeSDKHelper.INSTANCE.getAttributionExFromApk(RuntimeEnvironment.getApplication()));
    }
}
