/*
 * Drives the host SDK inside a test app against the local SdkServer and checks its behaviour
 * through the requests the server recorded. startHost clears those requests, re-runs the module
 * bootstrap and moves the SDK lifecycle to AgreementConfirmed, then waits for device registration
 * and the loader's "init success." log. sentEvents and sentEvent decode the AppLog uploads into
 * events. switchFrom reads back where the init switches came from. The tests change shared static
 * state: server status, report switches, remote config, and the host's components and osdk type.
 * Most of them put it back in finally blocks.
 */
package com.bytedance.ttgame.tob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback;
import com.bytedance.ttgame.tob.common.host.api.config.HostConfig;
import com.bytedance.ttgame.tob.common.host.base.api.applog.IAppLogService;
import com.bytedance.ttgame.tob.common.host.base.api.monitor.IMonitorService;
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData;
import com.bytedance.ttgame.tob.optional.applog.impl.AppLogInitService;
import com.galnotra.sdk.context.SDKContext;
import com.galnotra.sdk.lifecycle.SDKLifecycle;
import com.solravik.igame.AppTestBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import jaldalix.common.host.InitSwitchManager;
import jaldalix.common.host.LuffyConfigImpl;
import jaldalix.common.host.ModuleCheck;
import sdkserver.DouYinHandler;
import sdkserver.ReportHandler;
import sdkserver.SdkServer;

public class DouYinHostTest extends AppTestBase {
    /**
     * Server path of the init-switch request; the agreement test reads the "modules" parameter of
     * its latest request.
     */
    private static final String SWITCH_PATH = "/osdk/gamecp/account/v1/get_sdk_init_params/";

    /** Starts the app with the DouYin module and confirms the agreement; returns the game activity. */
    private Activity startHost() throws Exception {
        // Earlier tests' AppLog observers outlive their app here and may start AppLog during the launch, so the
        // requests are counted from before it; the loader's "init success." still waits for the agreement.
        SdkServer.requests.clear();
        // Modules load once per process; this test needs them on this app's SDK, so it starts it again.
        Field bootstrapped = Class.forName("com.galnotra.sdk.base.spi.ModuleBootstrap").getDeclaredField("isBootstrapped");
        // The flag is private, so it must be made accessible before it is written.
        bootstrapped.setAccessible(true);
        // Passing null as the receiver works only because the flag is static; resetting it lets
        // start() bootstrap the modules again.
        bootstrapped.set(null, false);
        SDKContext.getInstance().start();
        Activity activity = launch();
        // Proves the restart bound the host to this test's Application and not to one left by an
        // earlier test.
        assertEquals(activity.getApplication(), CommonCoreData.getInstance().getAppContext());
        // Reaching AgreementConfirmed is what lets the loader finish; without this step the wait
        // below would never see "init success.".
        SDKContext.getInstance().getLifecycle().moveTo(SDKLifecycle.State.AgreementConfirmed, activity);
        // Both conditions are required: device registration and the loader's success log can
        // arrive in either order.
        waitFor(() -> SdkServer.last("/service/2/device_register/") != null && ShadowLog.getLogsForTag(
                "DouYinBaseModuleLoader").stream().anyMatch(l -> l.msg.equals("init success.")));
        return activity;
    }

    private static IAppLogService appLog() {
        return GBCommonSDK.getService(IAppLogService.class);
    }

    /** The AppLog events of this name that reached the server, oldest first, each with its request's header. */
    static List<JSONObject> sentEvents(String name) {
        // Requests come in the order SdkServer.all returns them, so the list runs oldest first.
        List<JSONObject> found = new ArrayList<>();
        for (Map<String, String> request : SdkServer.all("/service/2/app_log/")) {
            try {
                // Each app_log request carries its batch as a JSON array string under "events" and
                // its header as a JSON object string under "header".
                JSONArray events = new JSONArray(request.get("events"));
                for (int i = 0; i < events.length(); i++) {
                    if (events.getJSONObject(i).getString("event").equals(name)) {
                        // put returns the same event object, so the stored event carries its
                        // request's header under "header".
                        found.add(events.getJSONObject(i).put("header", new JSONObject(request.get("header"))));
                    }
                }
            } catch (JSONException e) {
                // An unparsable body, or an event without an "event" key, is turned into an
                // AssertionError so the test fails instead of needing a checked exception.
                throw new AssertionError(e);
            }
        }
        return found;
    }

    /** The newest AppLog event of this name that reached the server, once one has. */
    private static JSONObject sentEvent(String name) {
        // Waits only until at least one match exists, then reads the list again, because the
        // wait's own result is thrown away.
        waitFor(() -> !sentEvents(name).isEmpty());
        List<JSONObject> found = sentEvents(name);
        return found.get(found.size() - 1);
    }

    /** Fetches the init switches, then reads osdk_switch_from back from a fresh AppLog start's header. */
    private static int switchFrom(Activity activity) throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        // The callback must return a value, so it returns null once it has flagged completion.
        InitSwitchManager.Companion.getInstance().startInit(activity, () -> {
            done.set(true);
            return null;
        });
        waitFor(done::get);
        // Restarts the server in case a test stopped it to force a failed fetch; the probe upload
        // below still needs somewhere to go.
        SdkServer.start();
        // A fresh AppLog start, so its header reflects the switch source just decided by
        // startInit.
        new AppLogInitService().init(activity, null);
        // nanoTime makes the event name unique, so sentEvent cannot pick up a probe from an
        // earlier call.
        String probe = "probe_" + System.nanoTime();
        appLog().onEventV3(probe, new JSONObject());
        return sentEvent(probe).getJSONObject("header").getInt("osdk_switch_from");
    }

    @Test
    public void agreementRunsHostInitAndAppLogsDeviceIdLetsInitSucceed() throws Exception {
        Activity activity = startHost();
        Map<String, String> switchRequest = SdkServer.last(SWITCH_PATH);
        // The module list is sent as a JSON array string.
        assertEquals("[1]", switchRequest.get("modules"));
        assertEquals("238001", SdkServer.last("/service/2/device_register/").get("aid"));

        AtomicBoolean success = new AtomicBoolean();
        // A failure callback raises an AssertionError carrying its message; a success callback
        // sets the flag that the next wait polls.
        new AppLogInitService().init(activity, new InitCallback() {
            @Override
            public void onSuccess() {
                success.set(true);
            }

            @Override
            public void onFailed(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        waitFor(success::get);
        appLog().onEventV3("probe_did", new JSONObject());
        sentEvent("probe_did");
        // The device_id on the latest upload must equal AppLog's own did, which ties registration
        // to the events.
        assertEquals(appLog().getDid(), SdkServer.last("/service/2/app_log/").get("device_id"));
    }

    @Test
    public void theActivationSentBeforeTheInitSwitchesAreKnownReachesAppLogOnceDataLinkIsOn() throws Exception {
        ReportHandler.setSwitches("douyin", List.of("install"), List.of());
        // a new process: no init switches yet when the reports start
        CommonCoreData.getInstance().setInitSwitchData(null);
        try {
            startHost();
            sentEvent("osdk_game_active");
        } finally {
            // Clears the report switches set above, even when the wait fails.
            ReportHandler.clear();
        }
    }

    @Test
    public void initSwitchesComeFromServerThenCacheAndAServerErrorFallsBackToCache() throws Exception {
        Activity activity = startHost();
        HostConfig config = CommonCoreData.getInstance().getConfig();
        // Walk-through: server answers, giving 1; server stopped, so the fetch fails and the cache
        // gives 2; server returns status 7, still 2, plus a failed init_switch_result; components
        // set to "applog" gives -1.
        assertEquals(1, switchFrom(activity));
        // A successful fetch also stores the server's data link status, 1 here, in the core data.
        assertEquals(1, CommonCoreData.getInstance().getInitSwitchData().getDataLinkStatus());

        // switchFrom starts the server again after its fetch, so only this fetch fails; the probe
        // upload still succeeds.
        SdkServer.stop();
        assertEquals(2, switchFrom(activity));

        // Makes the switch endpoint answer with status 7; the result event then reports "fail" and
        // fail_status 7.
        DouYinHandler.switchStatus = 7;
        try {
            assertEquals(2, switchFrom(activity));
            JSONObject result = sentEvent("init_switch_result").getJSONObject("params");
            assertEquals("fail", result.getString("result"));
            assertEquals(7, result.getInt("fail_status"));
        } finally {
            DouYinHandler.switchStatus = 0;
        }

        // Saved so the finally block can restore the components for later tests.
        String components = config.getComponents();
        config.setComponents("applog");
        try {
            assertEquals(-1, switchFrom(activity));
        } finally {
            config.setComponents(components);
        }
    }

    @Test
    public void componentMismatchShowsTheCheckersDialog() throws Exception {
        Activity activity = startHost();
        HostConfig config = CommonCoreData.getInstance().getConfig();
        // The check is expected to return -5 with a message containing "union" and to show an
        // alert dialog.
        config.setOsdkType("Android_GameId");
        try {
            ModuleCheck.CheckResult result = ModuleCheck.check(activity);
            assertEquals(-5, result.getCode());
            assertTrue(result.getMessage().contains("union"));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
        } finally {
            // Sets the type to Omnichannel_DataLink even when an assertion fails.
            config.setOsdkType("Omnichannel_DataLink");
        }
    }

    @Test
    public void monitorSendsItsEventAndNeverThrows() throws Exception {
        startHost();
        IMonitorService monitor = GBCommonSDK.getService(IMonitorService.class);
        // Key clash example: "a" is 1 in the first object and 3 in the last, while "b" is 2; the
        // sent params hold a=3 and b=2, so later objects win.
        monitor.monitorEvent("probe_monitor", new JSONObject().put("a", 1), new JSONObject().put("b", 2),
                new JSONObject().put("a", 3));
        JSONObject params = sentEvent("probe_monitor").getJSONObject("params");
        assertEquals(3, params.getInt("a"));
        assertEquals(2, params.getInt("b"));
        // Null arguments must not throw; the null monitorEvent still produces an
        // osdk_monitor_custom_error event, which the final wait expects.
        monitor.ensureNotReachHere(null, null, null);
        monitor.monitorEvent(null, null, null, null);
        sentEvent("osdk_monitor_custom_error");
    }

    @Test
    public void remoteConfigIsStoredPerRepoAndFetchedFromTheServer() throws Exception {
        startHost();
        LuffyConfigImpl luffy = LuffyConfigImpl.Companion.getInstance();
        luffy.putString("repo_a", "k", "v");
        luffy.b("repo_a", "bytes", new byte[]{1, 2, 3});
        // Values are kept per repo: the key set in repo_a is missing in repo_b, which returns the
        // default "d".
        assertEquals("v", luffy.getString("repo_a", "k", null));
        assertEquals("d", luffy.getString("repo_b", "k", "d"));
        assertTrue(Arrays.equals(new byte[]{1, 2, 3}, luffy.a("repo_a", "bytes", new byte[0])));

        // The server's remote config map now serves probe_limit=42 to the fetch below.
        DouYinHandler.REMOTE_CONFIG.put("probe_limit", "42");
        AtomicReference<String> told = new AtomicReference<>();
        luffy.addRemoteUpdateListener("probe_limit", (key, value) -> told.set(value), true);
        luffy.update();
        // update() fetches asynchronously, so the test waits until the listener registered for
        // probe_limit is handed "42".
        waitFor(() -> "42".equals(told.get()));
        assertEquals(42, luffy.g("probe_limit", 0));
        // Empties the server's remote config map so the probe key is not served to later tests.
        DouYinHandler.REMOTE_CONFIG.clear();
    }
}
