package com.bytedance.ttgame.tob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.common.host.base.api.monitor.IMonitorService;
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData;
import com.bytedance.ttgame.tob.common.host.delegate.api.delegate.AppLogDelegate;
import com.bytedance.ttgame.tob.optional.datalink.api.IDataLinkService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import jaldalix.common.host.InitSwitchManager;
import jaldalix.common.host.LuffyConfigImpl;
import sdkserver.DouYinHandler;
import sdkserver.SdkServer;

/** The DouYin-channel host, driven as the DouYin module loader drives it from the app's start. */
public class DouYinHostTest extends DouYinTestBase {
    @Test
    public void initGetsADeviceIdFromAppLogAndSendsTheSwitchSource() throws Exception {
        String did = GBCommonSDK.getService(AppLogDelegate.class).getDid();
        assertFalse(did.isEmpty());
        assertTrue(SdkServer.requests.stream().anyMatch(r -> r.getKey().endsWith("/device_register/")));
        assertTrue(SdkServer.requests.stream().anyMatch(r -> r.getKey().endsWith("/get_sdk_init_params/")));
        CommonCoreData.getInstance().sendLog("probe", null);
        waitFor(() -> !sent("probe").isEmpty());
        JSONObject header = sent("probe").get(0).getJSONObject("header");
        assertEquals(1, header.getInt("osdk_switch_from"));
    }

    @Test
    public void initSwitchesComeFromTheServerThenFromTheCacheWhenItIsDown() throws Exception {
        boolean[] done = {false};
        InitSwitchManager.Companion.getInstance().startInit(activity, () -> { done[0] = true; return null; });
        waitFor(() -> done[0]);
        assertEquals(1, CommonCoreData.getInstance().getInitSwitchData().getDataFrom());
        assertEquals(1, CommonCoreData.getInstance().getInitSwitchData().getDataLinkStatus());

        SdkServer.stop();
        try {
            done[0] = false;
            InitSwitchManager.Companion.getInstance().startInit(activity, () -> { done[0] = true; return null; });
            waitFor(() -> done[0]);
            assertEquals(2, CommonCoreData.getInstance().getInitSwitchData().getDataFrom());
            assertEquals(1, CommonCoreData.getInstance().getInitSwitchData().getDataLinkStatus());
        } finally {
            SdkServer.start();
        }
    }

    @Test
    public void aServerErrorFallsBackToTheCacheAndIsReportedAsAFailure() throws Exception {
        DouYinHandler.initSwitchStatus = 7;
        boolean[] done = {false};
        InitSwitchManager.Companion.getInstance().startInit(activity, () -> { done[0] = true; return null; });
        waitFor(() -> done[0] && !sent("init_switch_result").isEmpty());
        assertEquals(2, CommonCoreData.getInstance().getInitSwitchData().getDataFrom());
        JSONObject result = sent("init_switch_result").get(0).getJSONObject("params");
        assertEquals("fail", result.getString("result"));
        assertEquals(7, result.getInt("fail_status"));
    }

    @Test
    public void aComponentMismatchShowsTheCheckersDialogAndFailsInit() throws Exception {
        Field type = CommonCoreData.getInstance().getConfig().getClass().getDeclaredField("osdkType");
        type.setAccessible(true);
        Object was = type.get(CommonCoreData.getInstance().getConfig());
        type.set(CommonCoreData.getInstance().getConfig(), "Android_Official");
        try {
            String result = initHost();
            assertTrue(result, result.startsWith("failed -5"));
            assertTrue(result, result.contains("cps"));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
        } finally {
            type.set(CommonCoreData.getInstance().getConfig(), was);
        }
    }

    @Test
    public void monitorSendsItsEventAndNeverThrows() throws Exception {
        IMonitorService monitor = GBCommonSDK.getService(IMonitorService.class);
        monitor.monitorEvent("osdk_probe", new JSONObject().put("a", 1).put("b", 1),
                new JSONObject().put("b", 2), new JSONObject().put("c", 3));
        monitor.monitorEvent(null, null, null, null);
        monitor.ensureNotReachHere("tag", "never here", new IllegalStateException("boom"));
        waitFor(() -> !sent("osdk_probe").isEmpty() && !sent("osdk_monitor_custom_error").isEmpty());
        JSONObject params = sent("osdk_probe").get(0).getJSONObject("params");
        assertEquals(1, params.getInt("a"));
        assertEquals(2, params.getInt("b"));
        assertEquals(3, params.getInt("c"));
        assertTrue(sent("osdk_monitor_custom_error").get(0).getJSONObject("params").getString("error_stack").contains("boom"));
    }

    @Test
    public void remoteConfigIsStoredPerRepoAndReadBack() {
        LuffyConfigImpl luffy = LuffyConfigImpl.Companion.getInstance();
        luffy.putString("repo_a", "k", "va");
        luffy.putInt("repo_b", "k", 5);
        luffy.b("repo_a", "bytes", new byte[]{1, 2, 3});
        assertEquals("va", luffy.getString("repo_a", "k", null));
        assertEquals(5, luffy.getInt("repo_b", "k", 0));
        assertEquals("def", luffy.getString("repo_b", "k2", "def"));
        assertEquals(3, luffy.a("repo_a", "bytes", new byte[0]).length);
        assertEquals(2, luffy.a("repo_a", "bytes", new byte[0])[1]);
        luffy.clear("repo_a");
        assertFalse(luffy.contains("repo_a", "k"));
        assertTrue(luffy.contains("repo_b", "k"));

        DouYinHandler.remoteConfig.put("max_level", "42");
        luffy.update();
        waitFor(() -> luffy.g("max_level", 0) == 42);
        assertEquals(42L, luffy.c("max_level", 0L));
    }

    @Test
    public void registerAndLoginReachTheDataLinkService() throws Exception {
        IDataLinkService dataLink = GBCommonSDK.getService(IDataLinkService.class);
        assertTrue(dataLink.onAccountRegister("100001-42"));
        assertTrue(dataLink.onAccountLogin("100001-42", 1700000000L));
        waitFor(() -> !sent("register").isEmpty() && !sent("osdk_account_login").isEmpty());
        assertEquals("100001-42", sent("register").get(0).getString("user_unique_id"));
        assertEquals(1700000000L, sent("osdk_account_login").get(0).getJSONObject("params").getLong("login_time"));
    }
}
