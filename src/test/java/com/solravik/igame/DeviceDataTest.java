/*
 * Tests the SDK's device, settings, data and reporting calls from a launched app. Each test calls
 * a method on the platform's ISDKInterface and reads the reply the game gets under a numeric
 * message id. Some tests instead read static fields of the push and crash report classes. Server
 * answers come from the local SDK server's handlers; the tests fill or read its tables, such as
 * DeviceHandler.scores and DeviceHandler.files. answer waits for an id and then clears all
 * messages, so consecutive calls each see their own reply.
 */
package com.solravik.igame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.provider.Settings;

import com.galnotra.sdk.base.config.SDKConfig;
import com.solravik.igame.platform.Platform;
import com.uqm.crashsight.core.api.crash.UQMCrash;
import com.uqm.crashsight.crashreport.CrashReport;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;
import igame.Game;
import sdk.ICrashReporter;
import sdk.ISDKInterface;
import sdkserver.DeviceHandler;

/** The game's device, settings and data calls, crash reports and push, from the app's start. */
public class DeviceDataTest extends AppTestBase {
    private static ISDKInterface sdk() {
        return Platform.getInstance().getSdk();
    }

    /**
     * Waits for the id, returns its arguments and clears every message, so a later call with the
     * same id waits for a fresh reply.
     */
    private static String[] answer(int id) {
        waitFor(() -> Game.last(id) != null);
        String[] args = Game.last(id);
        Game.messages.clear();
        return args;
    }

    @Test
    public void deviceScoreIsRatedByTheServerAndKeptForTheCachedDays() throws Exception {
        launch();
        // The SoC model is the key the server rates by; it is rated 87 before the request.
        ShadowBuild.setSystemOnChipModel("SM8550");
        DeviceHandler.scores.put("SM8550", 87);
        sdk().getDeviceSocInfo();
        assertEquals(87, new JSONObject(answer(33)[0]).getInt("score"));

        // The server's rating changes to 90. With 7 cached days the earlier 87 comes back; with 0
        // days the server is asked again and gives 90.
        DeviceHandler.scores.put("SM8550", 90);
        sdk().getMobileScoreByDefineCachedTime(7);
        String[] cached = answer(81);
        assertEquals("success", cached[0]);
        assertEquals(87, new JSONObject(cached[1]).getInt("score"));
        sdk().getMobileScoreByDefineCachedTime(0);
        assertEquals(90, new JSONObject(answer(81)[1]).getInt("score"));
    }

    @Test
    public void unratedDeviceGetsTheServersCodeAndMessage() {
        launch();
        ShadowBuild.setSystemOnChipModel("unrated");
        sdk().getDeviceSocInfo();
        // Message 33 carries an empty first field, then the server's code and message. Message 81
        // has the same code and message, with fail first.
        assertArrayEquals(new String[]{"", "40401", "no rating for unrated"}, answer(33));
        sdk().getMobileScoreByDefineCachedTime(7);
        assertArrayEquals(new String[]{"fail", "40401", "no rating for unrated"}, answer(81));
    }

    @Test
    public void emulatorCheckScoresTheEmulatorSignsOfTheBuild() {
        IGameActivity game = launch();
        sdk().checkEmulator(game);
        // Baseline score on the default build. Setting the four emulator signs below must raise it
        // by exactly 60.
        int device = Integer.parseInt(answer(45)[0]);
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:15/user");
        ShadowBuild.setModel("Android SDK built for x86");
        ShadowBuild.setHardware("ranchu");
        ShadowBuild.setProduct("sdk_gphone_x86");
        sdk().checkEmulator(game);
        assertEquals(device + 60, Integer.parseInt(answer(45)[0]));
    }

    @Test
    public void exportedApplicationInfoHoldsTheDeviceAndTheSettings() throws Exception {
        IGameActivity game = launch();
        // The Android id is set after launch; the export must report this value.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        sdk().ExportApplicationInfo(game);
        JSONObject info = new JSONObject(answer(38)[0]);
        Set<String> keys = new TreeSet<>();
        for (Iterator<String> it = info.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        // The exported JSON must have exactly these keys, no more and no fewer.
        assertEquals(new TreeSet<>(Set.of("device_id", "android_id", "google_aid", "os_system", "os_version",
                "device_model", "is_emu", "is_harmony_os", "app_id", "package_name", "game_id", "channel_id",
                "sdk_version")), keys);
        assertEquals("a1b2c3", info.getString("android_id"));
        assertEquals("100001", info.getString("app_id"));
        assertEquals("com.galvadex.igame.android.cn", info.getString("package_name"));
        assertEquals("igame", info.getString("game_id"));
        assertFalse(info.getBoolean("is_emu"));

        // A second export gives the same device_id, so the id is stable across calls.
        sdk().ExportApplicationInfo(game);
        assertEquals(info.getString("device_id"), new JSONObject(answer(38)[0]).getString("device_id"));
    }

    @Test
    public void packageIsOfficialOnlyWithTheSettingsSignature() {
        Application app = RuntimeEnvironment.getApplication();
        launch();
        // The signatures are swapped on the installed package info. Only the first one counts as
        // official.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("6f6666696369616c")};
        assertTrue(sdk().isOfficialPackage());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0badc0de")};
        assertFalse(sdk().isOfficialPackage());
    }

    @Test
    public void settingsCallsReachTheSdk() {
        launch();
        sdk().setLocale("zh_CN");
        // An underscore splits the string into language and country. Without one, only the
        // language is set.
        assertEquals(new Locale("zh", "CN"), SDKConfig.getLocale());
        sdk().setLocale("en");
        assertEquals(new Locale("en"), SDKConfig.getLocale());
        assertEquals("100001", sdk().getAppId());
        assertFalse(sdk().getSdkDebugSwitch());
        // A device whose only ABI is x86 counts as 32-bit; one with only arm64-v8a does not.
        ShadowBuild.setSupportedAbis(new String[]{"x86"});
        assertTrue(sdk().is32bitDevice());
        ShadowBuild.setSupportedAbis(new String[]{"arm64-v8a"});
        assertFalse(sdk().is32bitDevice());
    }

    @Test
    public void customDataIsSavedThenLoadedBack() throws Exception {
        launch();
        sdk().saveCustomData(Map.of("stage", "3-12", "hero", "lucius"));
        // Saving answers success with an empty JSON object. Loading returns the saved map as JSON.
        assertArrayEquals(new String[]{"success", "{}"}, answer(82));
        sdk().loadCustomData();
        String[] loaded = answer(83);
        assertEquals("success", loaded[0]);
        JSONObject data = new JSONObject(loaded[1]);
        assertEquals("3-12", data.getString("stage"));
        assertEquals("lucius", data.getString("hero"));
    }

    @Test
    public void labParamsAnswerWithTheServiceReplyOrItsFailure() throws Exception {
        launch();
        // Points at the local SDK server's port, so the lab request reaches its handler.
        String url = "http://127.0.0.1:" + sdkserver.SdkServer.PORT + "/api/park/sdk/lab/params";
        sdk().getLabParams(url, "GET", "device_id=d1&keys=newbie_gift,shop_layout");
        String[] reply = answer(84);
        assertEquals("success", reply[0]);
        JSONObject groups = new JSONObject(reply[1]).getJSONObject("data").getJSONObject("groups");
        // Each requested key is given group A or B.
        assertTrue(Set.of("A", "B").contains(groups.getString("newbie_gift")));
        assertTrue(Set.of("A", "B").contains(groups.getString("shop_layout")));

        // An unknown path fails, with the HTTP status 404 as the second field.
        sdk().getLabParams(url.replace("lab/params", "lab/none"), "POST", "keys=x");
        String[] failed = answer(84);
        assertEquals("fail", failed[0]);
        assertEquals("404", failed[1]);
    }

    @Test
    public void uploadSendsTheFileAndAnswersItsUrlOrFail() throws Exception {
        IGameActivity game = launch();
        File shot = new File(game.getCacheDir(), "shot.png");
        Files.write(shot.toPath(), new byte[]{1, 2, 3, 4});
        sdk().uploadFile(shot.getPath(), 80);
        String[] done = answer(52);
        assertEquals("success", done[0]);
        // The reply's URL is cut at /fau/ to get the path the server stored the bytes under.
        String path = done[1].substring(done[1].indexOf("/fau/"));
        assertTrue(path.endsWith("/shot.png"));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, DeviceHandler.files.get(path));

        sdk().uploadFile(new File(game.getCacheDir(), "missing.png").getPath(), 80);
        // A missing file answers with fail alone.
        assertArrayEquals(new String[]{"fail"}, answer(52));
    }

    @Test
    public void pushAndCrashReportsStartOnlyOnceTheSdkHasInited() {
        // Cleared so the test can see that launch sets the application as the push context.
        JPushInterface.initContext = null;
        // Collection is not authorised before launch; the launch turns it on.
        assertEquals(Boolean.FALSE, JCollectionAuth.auth);
        launch();
        assertEquals(Boolean.TRUE, JCollectionAuth.auth);
        assertSame(RuntimeEnvironment.getApplication(), JPushInterface.initContext);

        assertEquals("YOUR_CRASHSIGHT_APP_ID", UQMCrash.appId);
        ICrashReporter.setUserId("u1001");
        ICrashReporter.setVersion("1.2.3");
        ICrashReporter.reportException("NullReferenceException", "hero is null", "at Battle.Start()");
        ICrashReporter.reportError("asset missing");
        int n = CrashReport.reports.size();
        // Each report row holds 6, a name, a message, a stack, an empty field, the user id, the
        // version and a trailing null. reportError uses ReportError as the name and an empty
        // stack.
        assertArrayEquals(new String[]{"6", "NullReferenceException", "hero is null", "at Battle.Start()", "", "u1001", "1.2.3", null},
                CrashReport.reports.get(n - 2));
        assertArrayEquals(new String[]{"6", "ReportError", "asset missing", "", "", "u1001", "1.2.3", null},
                CrashReport.reports.get(n - 1));
    }
}
