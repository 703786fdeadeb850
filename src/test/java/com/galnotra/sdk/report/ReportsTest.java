/*
 * Drives the game's reporting paths from a fresh process: ad and analytics reporters recorded in
 * AdCalls.LOG, login rows and role info that ReportHandler receives, client and immediate JSON
 * logs, trace debug lines, and the answers to the SLS param calls. A test starts the process and
 * may change settings or server switches. It then confirms the agreement, triggers the SDK and
 * polls for calls or server rows. oneKeyLogin runs a whole one-key login through its page with a
 * prepared SIM, and waitDataLink polls the app_log requests for an account event.
 */
package com.galnotra.sdk.report;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.common.host.base.api.applog.IAppLogService;
import com.chuanglan.shanyan_sdk.R;
import com.chuanglan.shanyan_sdk.tool.ShanYanOneKeyActivity;

import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.base.autologin.AutoLoginUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adstub.AdCalls;
import igame.Game;
import sdkserver.ReportHandler;
import sdkserver.SdkServer;

/** The game's events, logins, role info and logs, from the app's start. */
public class ReportsTest extends ReportsTestBase {

    /** The game's login through the one-key page with this SIM (registered on its first login). Gives the id. */
    private String oneKeyLogin(String number) {
        Application app = RuntimeEnvironment.getApplication();
        // Both phone permissions, a line number and a ready SIM are set before login, so the
        // one-key page can open with this number.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number(number);
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
        // Cleared so the wait below sees only this login's answer under 30.
        Game.messages.clear();
        // Auto login is turned off so that login goes through the one-key page the wait below
        // expects.
        AutoLoginUtil.INSTANCE.disableAutoLogin();
        sdk().login(game.get());
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Builds the started page from its intent; the privacy box is ticked before the login
        // button is pressed.
        Activity page = Robolectric.buildActivity(ShanYanOneKeyActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        page.findViewById(R.id.shanyan_view_privacy_checkbox).performClick();
        page.findViewById(R.id.shanyan_view_bt_one_key_login).performClick();
        waitFor(() -> Game.last(30) != null);
        // The id is the app id 100001, the same app_id the tag params report, joined to the user's
        // app uid. The gdt login row and the DataLink events carry this id.
        return "100001-" + UserManager.getInstance().getCurrentUser().getAppUid();
    }

    @Test
    public void gameEventsAndPurchasesReachTheEnabledDapReportersButNotAFilteredOne() throws Exception {
        // The APK comment carries kuaishou_channel ks_77, which TurboAgent.init receives below.
        apk(new JSONObject().put("kuaishou_channel", "ks_77"));
        startProcess();
        // The filter lists toutiao, so AppLog and GameReportHelper must stay silent while the
        // other reporters get events.
        setting("channelFilter", new JSONArray(List.of("toutiao")));
        agree();
        // Events are sent only after this call shows the reporter has started.
        waitCalled("TurboAgent.onAppActive");
        // the package's channel, as the Kuaishou packer wrote it
        assertCalled("TurboAgent.init 80001 igame ks_77");

        sdk().report("level_up", "", "level", "5");
        // event_levelup with event_value1 7 is expected to show up as onGameUpgradeRole 7.
        sdk().report("event_levelup", "", "event_value1", "7");
        // 19.99 CNY shows as 1999 in ActionUtils.onPurchase, that is in cents, and as 19.99 in
        // TurboAgent.onPay.
        sdk().reportWithRevenue("", "", "gem_60", "CNY", 19.99);
        waitCalled("TurboAgent.onPay 19.99");
        assertCalled("GDTAction.logAction level_up {\"level\":\"5\"}");
        assertCalled("TurboAgent.onGameUpgradeRole 7");
        // Pausing then resuming the game activity produces the page pause and resume calls checked
        // next.
        game.pause().resume();
        waitCalled("TurboAgent.onPageResume");
        assertCalled("TurboAgent.onPagePause");
        assertCalled("ActionUtils.onPurchase Purchase  1 CNY 1999 true");
        assertFalse(called("AppLog"));
        assertFalse(called("GameReportHelper"));
        assertTrue(ShadowLog.getLogsForTag("GdtAdReporter").isEmpty());
    }

    @Test
    public void registerAndLoginReachTheReportersAfterALogin() throws Exception {
        // gdt gets sdklogin in both lists and douyin in the first only; two sdklogin rows are
        // awaited after the login.
        ReportHandler.setSwitches("gdt", List.of("sdklogin"), List.of("sdklogin"));
        ReportHandler.setSwitches("douyin", List.of("sdklogin"), List.of());
        startProcess();
        agree();
        waitCalled("AppLog.init");
        // Login starts only once the AppLog service holds a non-empty device id.
        waitFor(() -> !GBCommonSDK.getService(IAppLogService.class).getDid().isEmpty());

        String id = oneKeyLogin("13800004242");
        waitFor(() -> ReportHandler.logs("sdklogin").size() == 2);
        assertCalled("ActionUtils.onRegister Mobile true");
        assertCalled("ActionUtils.onLogin Mobile true");
        assertCalled("TurboAgent.onRegister");
        waitCalled("GameReportHelper.onEventRegister wechat true");
        waitDataLink("osdk_account_register", id);
        waitDataLink("osdk_account_login", id);
        // Only the gdt row is checked: status 1 and the account id inside custom_content.
        Map<String, String> log = ReportHandler.logs("sdklogin").stream()
                .filter(l -> "gdt".equals(l.get("report_type"))).findFirst().get();
        assertEquals("1", log.get("status"));
        assertEquals(id, new JSONObject(log.get("custom_content")).getString("id"));

        // the same SIM logs in again after a logout
        AdCalls.LOG.clear();
        SdkServer.requests.clear();
        sdk().logout();
        oneKeyLogin("13800004242");
        waitCalled("GameReportHelper.onEventLogin login true");
        assertCalled("ActionUtils.onLogin Mobile true");
        waitDataLink("osdk_account_login", id);
        assertFalse(called("ActionUtils.onRegister"));
    }

    @Test
    public void roleInfoReachesTheServerAndTheSlsParamsTellTheGame() throws Exception {
        startProcess();
        // Before any role info the common params fail with an empty object.
        sdk().GetSLSCommonParams();
        assertArrayEquals(new String[]{"fail", "{}"}, Game.last(64));
        sdk().GetSLSTagParams(game.get());
        assertEquals("success", Game.last(63)[0]);
        // Tag params succeed at once and carry the app id.
        assertEquals("100001", new JSONObject(Game.last(63)[1]).getString("app_id"));

        // Every bundle value is a string, yet the server receives server_id, level, balance and
        // event_type as numbers.
        Bundle role = new Bundle();
        role.putString("roleId", "r-9");
        role.putString("serverId", "1001");
        role.putString("level", "35");
        role.putString("vipLevel", "3");
        role.putString("balance", "880");
        role.putString("eventType", "2");
        sdk().setLilithSDKInfo(role);
        waitFor(() -> !ReportHandler.roles.isEmpty());
        JSONObject received = ReportHandler.roles.get(0);
        assertEquals("r-9", received.getString("role_id"));
        assertEquals(1001L, received.getLong("server_id"));
        assertEquals(35, received.getInt("level"));
        assertEquals(880, received.getInt("balance"));
        assertEquals(2, received.getInt("event_type"));

        // Once role info is set, the common params succeed and carry its role id.
        sdk().GetSLSCommonParams();
        assertEquals("success", Game.last(64)[0]);
        assertEquals("r-9", new JSONObject(Game.last(64)[1]).getString("role_id"));
    }

    @Test
    public void clientLogsAndImmediateJsonReachTheServer() throws Exception {
        startProcess();
        HashMap<String, String> values = new HashMap<>();
        values.put("win", "1");
        // A client log goes to the game logstore with its values inside custom_content.
        sdk().SendClientLog("battle_end", values);
        Bundle role = new Bundle();
        role.putString("level", "41");
        // The level set here is copied onto the immediate JSON row as a top-level field, while the
        // JSON itself goes to custom_content.
        sdk().setLilithSDKInfo(role);
        sdk().reportJsonToLilithImmediate("guide_step", "{\"step\":3}");
        // Both rows are awaited together since each is sent on its own.
        waitFor(() -> !ReportHandler.logs("battle_end").isEmpty() && !ReportHandler.logs("guide_step").isEmpty());
        Map<String, String> clientLog = ReportHandler.logs("battle_end").get(0);
        assertEquals("game", clientLog.get("logstore"));
        assertEquals("1", new JSONObject(clientLog.get("custom_content")).getString("win"));
        assertEquals(3, new JSONObject(ReportHandler.logs("guide_step").get(0).get("custom_content")).getInt("step"));
        assertEquals("41", ReportHandler.logs("guide_step").get(0).get("level"));
    }

    @Test
    public void traceDebugLinesReachTheSdkDebugStoreOnlyOnceTheGameEnablesThem() throws Exception {
        // The only trace line checked is the one this OAID produces; the finally block resets it
        // even when an assertion fails.
        MdidSdkHelper.deviceOaid = "oaid-5";
        try {
            startProcess();
            agree();
            waitFor(() -> ShadowLog.getLogsForTag("ReportModuleLoader").stream().anyMatch(l -> l.msg.equals("oaid: oaid-5")));
            // Enabled after the first start has already logged its OAID line, so only the second
            // start's line is sent.
            sdk().enableAliLogReport(true);
            startProcess();
            agree();
            waitFor(() -> !ReportHandler.logs("trace_debug").isEmpty());
            // the OAID line of the second start only: the first start's went nowhere
            assertEquals(1, ReportHandler.logs("trace_debug").size());
            assertEquals("sdk_debug", ReportHandler.logs("trace_debug").get(0).get("logstore"));
            assertEquals("oaid=oaid-5", ReportHandler.logs("trace_debug").get(0).get("msg"));
        } finally {
            // Turned off again so later tests send no trace lines.
            sdk().enableAliLogReport(false);
            MdidSdkHelper.deviceOaid = null;
        }
    }

    @Test
    public void withAdKitTheGameReachesTheAdKitReportersOnlyAndGdtRegisterLogsThroughTheCallback() throws Exception {
        // gdt lists sdklogin only in its second list; the login row still arrives, through the
        // register callback.
        ReportHandler.setSwitches("gdt", List.of(), List.of("sdklogin"));
        startProcess();
        // The ad kit setting is changed after the start but before the agreement, and the kuaishou
        // filter keeps TurboAgent silent.
        setting("useAdKit", true);
        setting("channelFilter", new JSONArray(List.of("kuaishou")));
        agree();
        waitCalled("AppLog.init");

        sdk().report("level_up", "", "level", "5");
        sdk().reportWithRevenue("", "", "gem_60", "CNY", 19.99);
        String id = oneKeyLogin("13800000007");
        waitFor(() -> !ReportHandler.logs("sdklogin").isEmpty());
        assertCalled("GDTAction.logAction level_up {\"level\":\"5\"}");
        assertCalled("AppLog.onEventV3 level_up {\"level\":\"5\"}");
        assertCalled("ActionUtils.onPurchase Purchase  1 CNY 1999 true");
        // The ad kit purchase report gets the amount as 19, with the fraction dropped.
        assertCalled("GameReportHelper.onEventPurchase Purchase  1 CNY true 19");
        assertCalled("ActionUtils.onRegister Mobile true");
        waitCalled("GameReportHelper.onEventRegister wechat true");
        // With the ad kit, a first login reports a register to ActionUtils but no login.
        assertFalse(called("ActionUtils.onLogin"));
        assertFalse(called("TurboAgent"));
        // No GDTReport or ToutiaoReporter log lines, so events went only through the ad kit
        // reporters.
        assertTrue(ShadowLog.getLogsForTag("GDTReport").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("ToutiaoReporter").isEmpty());
        Map<String, String> log = ReportHandler.logs("sdklogin").get(0);
        assertEquals("1", log.get("status"));
        assertEquals(id, new JSONObject(log.get("custom_content")).getString("id"));
    }

    /** Waits for the DouYin host's DataLink event about this account to reach the server. */
    private static void waitDataLink(String event, String id) {
        // Matches raw text: the events string must contain the quoted event name and the account
        // id.
        waitFor(() -> SdkServer.all("/service/2/app_log/").stream()
                .anyMatch(r -> r.get("events").contains("\"" + event + "\"") && r.get("events").contains(id)));
    }
}
