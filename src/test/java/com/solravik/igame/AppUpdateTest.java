/*
 * Tests the SDK's app download and update against a local HTTP server. The server serves a fixed
 * 100,000-byte file, starts at the offset of a Range header, and can pause halfway through a body
 * while hold is set. Each test launches the app, calls the SDK's download methods, and reads the
 * progress events the game gets as message 60 JSON. The Range headers recorded in ranges show
 * whether a file was fetched and from which byte. The notification test drives
 * DownloadingProgressSyncer directly and inspects the notification's inflated content view.
 */
package com.solravik.igame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.common.util.ChannelUtil;
import com.solravik.igame.platform.Platform;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import igame.Game;
import sdk.ISDKInterface;

/** The game's app update (message 60) against a file served on this machine, and the download notification. */
public class AppUpdateTest extends AppTestBase {
    /**
     * Filled once with bytes from a fixed seed in serveApk, so every run serves the same content
     * and md5(APK) is stable.
     */
    private static final byte[] APK = new byte[100_000];
    /**
     * One entry per request: its Range header, or the string "null" when there is none.
     * Synchronized because the server thread adds to it while tests read it.
     */
    private static final List<String> ranges = Collections.synchronizedList(new ArrayList<>());
    /**
     * While set, the server pauses after the first half of each body until the latch is counted
     * down or ten seconds pass. Volatile because the server thread reads it.
     */
    private static volatile CountDownLatch hold;
    private static HttpServer files;

    @BeforeClass
    public static void serveApk() throws Exception {
        new Random(18).nextBytes(APK);
        // Port 0 lets the system choose a free port, which apkUrl reads back.
        files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/igame.apk", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            // Parses a header of the form bytes=N-: substring(6) skips "bytes=" and the trailing
            // '-' is cut, so bytes=50000- gives 50000.
            int from = range == null ? 0 : Integer.parseInt(range.substring(6, range.length() - 1));
            // A full fetch answers 200 with 100,000 bytes. A resumed fetch from 50000 answers 206
            // with 50,000.
            exchange.sendResponseHeaders(from == 0 ? 200 : 206, APK.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                // Midpoint of the remaining bytes. From 0 the first write is 50,000 bytes; from
                // 20000 it is 40,000, ending at byte 60000.
                int half = from + (APK.length - from) / 2;
                out.write(APK, from, half - from);
                // Flushing lets the client receive the first half and report progress while the
                // hold keeps back the rest.
                out.flush();
                if (hold != null) {
                    // The await's result is ignored. After ten seconds the rest is sent anyway.
                    hold.await(10, TimeUnit.SECONDS);
                }
                out.write(APK, half, APK.length - half);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        files.start();
    }

    @AfterClass
    public static void stopServing() {
        files.stop(0);
    }

    private static ISDKInterface sdk() {
        return Platform.getInstance().getSdk();
    }

    private static String apkUrl() {
        return "http://127.0.0.1:" + files.getAddress().getPort() + "/igame.apk";
    }

    /**
     * Gathers message 60 payloads in arrival order. Iterating inside synchronized(Game.messages)
     * keeps out any writer that locks the same list.
     */
    private static List<JSONObject> events() throws Exception {
        List<JSONObject> events = new ArrayList<>();
        synchronized (Game.messages) {
            for (String[] m : Game.messages) {
                if (m[0].equals("60")) {
                    events.add(new JSONObject(m[1]));
                }
            }
        }
        return events;
    }

    /**
     * Keeps the last matching event and returns once one has been seen. waitFor runs the main
     * looper between checks.
     */
    private static JSONObject waitForEvent(String name) {
        JSONObject[] found = new JSONObject[1];
        waitFor(() -> {
            try {
                for (JSONObject e : events()) {
                    if (e.getString("event").equals(name)) {
                        found[0] = e;
                    }
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Lowercase hex of the MD5 digest, two digits per byte, in the form passed as the expected
     * checksum.
     */
    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Test
    public void downloadReportsProgressAndDoneAMatchingFileIsNotFetchedAgainAndInstallsByName() throws Exception {
        IGameActivity game = launch();
        sdk().downloadApp(apkUrl(), false, false, md5(APK), "igame.apk");
        JSONObject done = waitForEvent("done");
        List<JSONObject> events = events();
        assertEquals("start", events.get(0).getString("event"));
        // The last event is done, so the one before it must be the final downloading event, with
        // progress equal to max.
        JSONObject last = events.get(events.size() - 2);
        assertEquals("downloading", last.getString("event"));
        assertEquals(APK.length, last.getInt("max"));
        assertEquals(APK.length, last.getInt("progress"));
        File apk = new File(game.getExternalCacheDir(), "igame.apk");
        assertEquals(apk.getAbsolutePath(), done.getString("path"));
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        // Downloading by itself starts no install activity.
        assertNull(shadowOf(game.getApplication()).getNextStartedActivity());

        // The second download, with the same name and md5, must be served from the existing file,
        // so no new request may be recorded.
        int fetched = ranges.size();
        Game.messages.clear();
        sdk().downloadApp(apkUrl(), false, false, md5(APK), "igame.apk");
        waitForEvent("done");
        assertEquals(fetched, ranges.size());

        // The install intent names the file through the app's FileProvider authority.
        sdk().beginAppUpdate("igame.apk");
        Intent install = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.galvadex.igame.android.cn.fileProvider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("/igame.apk"));
    }

    @Test
    public void cancelStopsTheDownloadAndTheNextOneResumesWhereItStopped() throws Exception {
        IGameActivity game = launch();
        // Holds each response at its midpoint, so the cancel lands while part of the file is on
        // disk.
        hold = new CountDownLatch(1);
        try {
            sdk().downloadApp(apkUrl(), false, true, "", "part.apk");
            waitForEvent("downloading");
            sdk().cancelAppUpdate();
        } finally {
            // Released in finally, so the server thread is not left waiting even when a step above
            // throws.
            hold.countDown();
            hold = null;
        }
        waitForEvent("cancel");
        File apk = new File(game.getExternalCacheDir(), "part.apk");
        long kept = apk.length();
        // The partial file keeps more than 0 and fewer than 100,000 bytes.
        assertTrue(kept > 0 && kept < APK.length);

        Game.messages.clear();
        sdk().downloadApp(apkUrl(), false, true, "", "part.apk");
        waitForEvent("done");
        // The resumed request asks for the kept length onward, for example bytes=50000- after
        // 50,000 bytes were kept.
        assertEquals("bytes=" + kept + "-", ranges.get(ranges.size() - 1));
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void theChannelsUrlWinsOverTheGamesAnUnreachableUrlSendsErrorAndNoUrlSendsUrlError() throws Exception {
        IGameActivity game = launch();
        // Port 1 on the loopback address is expected to refuse the connection, giving an error
        // event whose msg mentions refused.
        sdk().downloadApp("http://127.0.0.1:1/igame.apk", false, false, "", "igame.apk");
        assertTrue(waitForEvent("error").getString("msg").contains("refused"));

        // With a force update URL configured for the app's channel, that URL is used instead of
        // the unreachable one passed in.
        ChannelUtil.saveChannelInfo(game, "huawei");
        SDKConfig.getConfigParams().getForceUpdateUrls().put("huawei", apkUrl());
        sdk().downloadApp("http://127.0.0.1:1/igame.apk", false, false, md5(APK), "channel.apk");
        waitForEvent("done");
        assertArrayEquals(APK, Files.readAllBytes(new File(game.getExternalCacheDir(), "channel.apk").toPath()));

        SDKConfig.getConfigParams().getForceUpdateUrls().remove("huawei");
        // An empty URL with no channel URL gives url_error right away, so Game.last is read
        // without waiting.
        sdk().downloadApp("", false, false, "", "igame.apk");
        assertEquals("url_error", new JSONObject(Game.last(60)[0]).getString("event"));
    }

    @Test
    public void notificationShowsTheProgressAndItsFinishedState() {
        IGameActivity game = launch();
        // The activity is set first, then the progress in percent and MB/s, then beginSyncProgress
        // shows the notification.
        DownloadingProgressSyncer.setActivity(game);
        DownloadingProgressSyncer.setProgress(42.5f, 1.25f);
        DownloadingProgressSyncer.beginSyncProgress();
        // The bar is expected at 42 for 42.5 percent, while the text keeps one decimal.
        View view = waitForNotification(game, 42);
        assertEquals("IGame", ((TextView) view.findViewById(R.id.notification_content_title)).getText().toString());
        assertEquals(String.format("已下载 %1$.1f%%，速度 %2$.2f MB/s", 42.5f, 1.25f),
                ((TextView) view.findViewById(R.id.notification_content_text)).getText().toString());

        DownloadingProgressSyncer.setProgress(100f, 2f);
        view = waitForNotification(game, 100);
        assertEquals(String.format("已下载 %1$.1f%%，速度 %2$.2f MB/s", 100f, 2f),
                ((TextView) view.findViewById(R.id.notification_content_text)).getText().toString());

        DownloadingProgressSyncer.removeNotification();
        // After removal, no notification is left.
        assertEquals(0, shadowOf(notifications(game)).size());
    }

    private static NotificationManager notifications(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * On each poll, inflates the first notification's content view into a throwaway parent until
     * its progress bar reaches the given value.
     */
    private static View waitForNotification(Context context, int progress) {
        View[] view = new View[1];
        waitFor(() -> {
            List<Notification> shown = shadowOf(notifications(context)).getAllNotifications();
            if (shown.isEmpty()) {
                return false;
            }
            view[0] = shown.get(0).contentView.apply(context, new FrameLayout(context));
            return ((ProgressBar) view[0].findViewById(R.id.downloading_process)).getProgress() == progress;
        });
        return view[0];
    }
}
