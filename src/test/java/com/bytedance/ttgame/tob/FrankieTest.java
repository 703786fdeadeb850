/*
 * Exercises the hotfix pieces that the host's init starts: the Frankie singleton, its local and
 * remote patch lists, a forced remote load, native library detection, the native path hook and the
 * patch file downloader. Before each test the patch entries and files served by DouYinHandler are
 * cleared, and the app is launched. The host then gets onCreate and init, and setup waits until
 * init reports success. md5 and patch build patch-list entries whose hash matches the bytes served
 * or written. Downloads and results are checked against the local server's recorded requests and
 * AppLog uploads.
 */
package com.bytedance.ttgame.tob;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bytedance.frankie.Frankie;
import com.bytedance.frankie.FrankieListener;
import com.bytedance.frankie.ttgame.SoHotfixUtils;
import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback;
import com.meituan.robust.PatchExecutor;
import com.solravik.igame.AppTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import dalvik.system.PathClassLoader;
import jaldalix.common.host.PatchDownloader;
import jaldalix.common.host.SoDetector;
import jaldalix.common.host.SoLibraryHooker;
import sdkserver.DouYinHandler;
import sdkserver.SdkServer;

/** The hotfix, started by the host's init. */
public class FrankieTest extends AppTestBase {
    /**
     * The launched activity; tests use its files and cache directories as download and native
     * library paths.
     */
    private Activity activity;

    /** Starts the app and the host as the DouYin module does: onCreate, then init after the agreement. */
    @Before
    public void startHost() {
        // Clears earlier tests' served patch lists and files, so a fetch sees only what this test
        // adds.
        DouYinHandler.PATCHES.clear();
        DouYinHandler.PATCH_FILES.clear();
        activity = launch();
        // onCreate must come before init.
        GBCommonSDK.onCreate(activity.getApplication());
        // A one-element array works as a mutable holder the anonymous callback can write; it stays
        // null until either callback runs.
        String[] result = {null};
        GBCommonSDK.init(activity, new InitCallback() {
            @Override public void onSuccess() { result[0] = "ok"; }
            // The failure text carries the code and message, so the assertEquals below shows why
            // init failed.
            @Override public void onFailed(int code, String msg) { result[0] = "failed " + code + " " + msg; }
        });
        waitFor(() -> result[0] != null);
        assertEquals("ok", result[0]);
    }

    /**
     * Base URL of the patch files served by the local server; a file name is appended to it.
     */
    private static final String FILES = "http://127.0.0.1:" + SdkServer.PORT + DouYinHandler.PATCH_FILE_PATH;

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Lowercase hex, two digits per byte ("%02x" turns byte 0x0a into "0a"); the content is
        // hashed as UTF-8, so it must match the served or written bytes exactly.
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static JSONObject patch(String id, String content, String... urls) throws Exception {
        // Example: patch("fix", "fix", u1, u2) gives id "fix", name "fix.jar", type 1, hash
        // md5("fix"), and urls as the URL-encoded JSON array string of u1 and u2.
        return new JSONObject().put("id", id).put("name", id + ".jar").put("type", 1).put("hash", md5(content))
                .put("urls", URLEncoder.encode(new JSONArray(urls).toString(), "UTF-8"));
    }

    @Test
    public void frankieInitsOnceLoadsTheLocalListAndFetchesTheRemoteOneNoMoreOftenThanItsInterval() throws Exception {
        Frankie frankie = Frankie.getInstance();
        // The host's init has already initialised the singleton, so a second init returns false.
        assertTrue(frankie.isInited());
        assertFalse(frankie.init(frankie.getFrankieConfig(), null));
        List<String> told = new ArrayList<>();
        // Each call is recorded as "remote count success", with count 0 when no patch list is
        // passed.
        FrankieListener listener = (remote, patches, success) ->
                told.add(remote + " " + (patches == null ? 0 : patches.size()) + " " + success);
        frankie.addFrankieListener(listener);
        try {
            String dir = Frankie.getDefaultPatchDir(frankie.getApplication(), null);
            File local = new File(dir, "local/local.jar");
            local.getParentFile().mkdirs();
            Files.write(local.toPath(), "local".getBytes(StandardCharsets.UTF_8));
            // The local list names local.jar with hash md5("local"), which matches the file just
            // written.
            Files.write(new File(dir, "patch_list.json").toPath(),
                    new JSONArray().put(patch("local", "local", FILES + "local.jar")).toString().getBytes(StandardCharsets.UTF_8));
            frankie.loadLocalPatch();
            // Expected "false 1 true": a local load of one patch that succeeded, and local.jar is
            // applied.
            assertEquals("false 1 true", told.get(0));
            assertTrue(PatchExecutor.applied.contains("local.jar"));

            DouYinHandler.PATCH_FILES.put("fix.jar", "fix");
            // missing.jar is not served, so the download must fall through to the second URL to
            // get fix.jar.
            DouYinHandler.PATCHES.add(patch("fix", "fix", FILES + "missing.jar", FILES + "fix.jar"));
            int before = SdkServer.all("/osdk/gamecp/patch/v1/patch_list/").size();
            // Interval 0 lets this fetch go out; the one-hour interval set next makes the second
            // call skip its fetch.
            frankie.setRequestInterval(0);
            frankie.loadRemotePatch();
            frankie.setRequestInterval(3600_000);
            frankie.loadRemotePatch();
            waitFor(() -> told.size() == 2);
            assertEquals("true 1 true", told.get(1));
            // Exactly one more patch_list request proves the second loadRemotePatch sent nothing.
            assertEquals(before + 1, SdkServer.all("/osdk/gamecp/patch/v1/patch_list/").size());
            assertTrue(PatchExecutor.applied.contains("fix.jar"));
            assertEquals("fix", frankie.getPatchInfos().getJSONObject(0).getString("id"));
        } finally {
            // The listener is removed from the shared singleton even on failure, so it stops
            // recording for later tests.
            frankie.removeFrankieListener(listener);
        }
    }

    @Test
    public void forceLoadRemoteAnswersOnSuccessAndOnAFetchError() throws Exception {
        List<String> answers = new ArrayList<>();
        Frankie.getInstance().forceLoadRemote((ok, msg) -> answers.add(ok + " " + msg));
        waitFor(() -> answers.size() == 1);
        // On success the callback gets true and a null message.
        assertEquals("true null", answers.get(0));
        SdkServer.stop();
        try {
            Frankie.getInstance().forceLoadRemote((ok, msg) -> answers.add(ok + " " + msg));
            waitFor(() -> answers.size() == 2);
            // With the server stopped the callback still answers, with false and "fetch remote
            // failed".
            assertEquals("false fetch remote failed", answers.get(1));
        } finally {
            // Restarts the server for the other tests, whatever the assertions did.
            SdkServer.start();
        }
    }

    @Test
    public void soDetectorAnswersWithTheLoadedLibrariesAndWithNullOnFailure() {
        List<String[]> answers = new ArrayList<>();
        SoDetector.getLoadedSo(answers::add);
        // The first answer, given while nothing holds the mutex, is a loaded-library list that
        // isValid accepts.
        assertTrue(SoDetector.isLoadedSoValid(answers.get(0)));
        // While this mutex is held, detection answers with null instead of a list.
        SoHotfixUtils.lockDlMutex();
        try {
            SoDetector.getLoadedSo(answers::add);
        } finally {
            SoHotfixUtils.unLockDlMutex();
        }
        // The sizes are checked without waiting, so both answers arrived before getLoadedSo
        // returned, including the null one.
        assertEquals(2, answers.size());
        assertNull(answers.get(1));
    }

    @Test
    public void soLibraryHookerPutsTheDirectoryFirstInTheNativePath() throws Exception {
        File dir = new File(activity.getFilesDir(), "so_patch");
        dir.mkdirs();
        // Empty dex path and the cache dir as the only native path, so the native directory list
        // starts as just the cache dir.
        PathClassLoader loader = new PathClassLoader("", activity.getCacheDir().getPath(), null);
        assertTrue(SoLibraryHooker.installNativeLibraryPath(loader, dir));
        Object pathList = jaldalix.common.host.ReflectUtils.findField(loader, "pathList").get(loader);
        // Reads the loader's private pathList.nativeLibraryDirectories through reflection.
        List<?> dirs = (List<?>) jaldalix.common.host.ReflectUtils.findField(pathList, "nativeLibraryDirectories").get(pathList);
        assertEquals(dir, dirs.get(0));
        // The patch dir is placed ahead of the cache dir; the cache dir stays in the list.
        assertEquals(activity.getCacheDir(), dirs.get(1));
    }

    @Test
    public void fileDownloaderTriesEachUrlWritesTheFileAndReportsOneResult() throws Exception {
        DouYinHandler.PATCH_FILES.put("lib.so", "native");
        PatchDownloader downloader = new PatchDownloader();
        File dest = new File(activity.getFilesDir(), "dl/lib.so");
        // a.so is not served and lib.so is, so download h1 succeeds through the second URL.
        String good = URLEncoder.encode(new JSONArray().put(FILES + "a.so").put(FILES + "lib.so").toString(), "UTF-8");
        downloader.downloadFile("h1", 2, good, dest.getPath());
        assertArrayEquals("native".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(dest.toPath()));

        // None of these three files is served, so download h2 exhausts every URL and throws.
        String bad = URLEncoder.encode(new JSONArray().put(FILES + "a.so").put(FILES + "b.so").put(FILES + "c.so").toString(), "UTF-8");
        boolean thrown = false;
        try {
            downloader.downloadFile("h2", 2, bad, dest.getPath());
        } catch (Exception e) {
            thrown = true;
        }
        assertTrue(thrown);
        downloader.downloadFile("h3", 2, good, new File(activity.getFilesDir(), "dl/again.so").getPath());
        waitFor(() -> DouYinHostTest.sentEvents("frankie_so_download").size() >= 3);
        // Gives any extra report time to arrive, so a download that reported twice would break the
        // exact list below.
        Thread.sleep(300);
        List<String> results = new ArrayList<>();
        for (JSONObject event : DouYinHostTest.sentEvents("frankie_so_download")) {
            JSONObject e = event.getJSONObject("params");
            // Keeps only this test's hashes, h1 to h3, and ignores reports from other downloads.
            if (e.getString("so_hash").matches("h\\d")) {
                results.add(e.getString("so_hash") + " " + e.getString("result"));
            }
        }
        // One result per download, in call order: h1 and h3 succeed, h2 fails.
        assertEquals(List.of("h1 success", "h2 fail", "h3 success"), results);
    }
}
