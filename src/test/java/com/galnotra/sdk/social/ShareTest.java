/*
 * Tests media sharing per channel: the system share sheet, WeChat and Weibo through
 * ActionHandleActivity, QQ and QZone through ACTION_SEND, XiaoHongShu, an overseas channel and bad
 * input. Before each test a 64 by 64 PNG is written to the cache dir and the app is launched.
 * Target apps are faked by adding activities and intent filters to the package manager. Started
 * intents are popped one at a time with nextStarted, and runActionPage builds the action page to
 * see what it starts next. Answers to the game are read with Game.last(27), or callbacks collect
 * their codes.
 */
package com.galnotra.sdk.social;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.galnotra.sdk.LilithSDKProxy;
import com.galnotra.sdk.base.activity.ActionHandleActivity;
import com.galnotra.sdk.base.share.RemoteCallbackManager;
import com.galnotra.sdk.common.constant.LoginType;
import com.solravik.igame.AppTestBase;
import com.solravik.igame.platform.Platform;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import igame.Game;

public class ShareTest extends AppTestBase {
    /**
     * Absolute path of the PNG made before each test; each share JSON uses it as url.
     */
    private String image;

    @Before
    public void makeImage() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank bitmap is enough, since the shares only need a readable image file.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        image = file.getAbsolutePath();
        // Launched after the file exists, so every test starts with the game up and the image
        // ready.
        launch();
    }

    static Intent nextStarted() {
        // Pops the next started intent, so each call returns a different one, or null when none is
        // left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** An app with a page that takes ACTION_SEND of the given type */
    static void installSendTarget(String pkg, String type) throws Exception {
        ComponentName page = new ComponentName(pkg, pkg + ".ShareActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(page);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, type);
        // The default category lets an implicit ACTION_SEND intent of this type resolve to the
        // page.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(page, filter);
    }

    private void shareMedia(String channel, String json) {
        Platform.getInstance().getSdk().shareMedia(channel, json);
    }

    /** Runs the action page that the share started; returns what it started in turn */
    static Intent runActionPage() {
        Intent page = nextStarted();
        // Fails if the share started anything other than the action page.
        assertEquals(ActionHandleActivity.class.getName(), page.getComponent().getClassName());
        // Running the page through setup makes it act on its extras and start the target app, if
        // any.
        Robolectric.buildActivity(ActionHandleActivity.class, page).setup();
        return nextStarted();
    }

    @Test
    public void systemOpensTheShareSheetAndTellsThePath() {
        shareMedia("system", "{\"url\":\"" + image + "\",\"title\":\"hi\"}");
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
        // The game is answered with the image path.
        assertArrayEquals(new String[]{image}, Game.last(27));
    }

    @Test
    public void wechatSharesThroughWeChatAndTellsThePath() {
        shareMedia("wechat", "{\"url\":\"" + image + "\",\"title\":\"hi\",\"wechat_type\":1}");
        // Without WeChat the page starts nothing and shows a toast asking to install it.
        assertNull(runActionPage());
        assertEquals("未安装微信，请先安装微信", ShadowToast.getTextOfLatestToast());
        WeChatTest.installWeChat();
        shareMedia("wechat", "{\"url\":\"" + image + "\",\"title\":\"hi\",\"wechat_type\":2}");
        assertEquals("com.tencent.mm", runActionPage().getComponent().getPackageName());
        assertArrayEquals(new String[]{image}, Game.last(27));
    }

    @Test
    public void qqAnswersTheGameFromItsCallback() throws Exception {
        shareMedia("qq", "{\"url\":\"" + image + "\",\"title\":\"hi\"}");
        // Without a QQ target the answer is false with -22; the leading space is part of the
        // message.
        assertArrayEquals(new String[]{" false -22"}, Game.last(27));
        installSendTarget("com.tencent.mobileqq", "image/*");
        shareMedia("qq", "{\"url\":\"" + image + "\",\"title\":\"hi\"}");
        assertArrayEquals(new String[]{" true 0"}, Game.last(27));
        assertEquals("com.tencent.mobileqq", nextStarted().getPackage());

        // The domestic proxy is loaded by name and created directly to reach the QZone call.
        LilithSDKProxy proxy = (LilithSDKProxy) Class.forName("com.galnotra.sdk.domestic.LilithSDKDomesticProxy").newInstance();
        proxy.qqShareQZONE(game.get(), "title", image, "summary", new ArrayList<>(List.of(image)), null);
        assertEquals("summary", nextStarted().getStringExtra(Intent.EXTRA_TEXT));
        // With a null summary the title becomes the text extra.
        proxy.qqShareQZONE(game.get(), "title", image, null, new ArrayList<>(List.of(image)), null);
        assertEquals("title", nextStarted().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void overseasChannelAnswersNotSupported() {
        shareMedia("twitter", "{\"url\":\"" + image + "\",\"title\":\"hi\"}");
        // An overseas channel answers false with -1 at once.
        assertArrayEquals(new String[]{" false -1"}, Game.last(27));
    }

    @Test
    public void missingImageOrTitleSendsNothing() {
        // A path that does not exist and a missing title each stop the share before any answer or
        // page.
        shareMedia("system", "{\"url\":\"" + image + ".gone\",\"title\":\"hi\"}");
        shareMedia("qq", "{\"url\":\"" + image + "\"}");
        assertNull(Game.last(27));
        assertNull(nextStarted());
    }

    @Test
    public void weiboShareAnswersItsCallbackKey() throws Exception {
        List<Object[]> answers = new ArrayList<>();
        LilithSDKProxy proxy = (LilithSDKProxy) Class.forName("com.galnotra.sdk.domestic.LilithSDKDomesticProxy").newInstance();
        // Weibo is not yet installed, so the action page answers -1.
        proxy.weiboSharePhoto(game.get(), image, (ok, code, bundle) -> answers.add(new Object[]{ok, code}));
        runActionPage();
        assertEquals(-1, answers.get(0)[1]);
        WeiboTest.installWeibo();
        proxy.weiboSharePhoto(game.get(), image, (ok, code, bundle) -> answers.add(new Object[]{ok, code}));
        Intent page = nextStarted();
        // The page is built here rather than through runActionPage, so a result can be fed back to
        // it.
        Activity action = Robolectric.buildActivity(ActionHandleActivity.class, page).setup().get();
        // A result whose _weibo_resp_errcode is 0 becomes success with code 0.
        shadowOf(action).callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("_weibo_resp_errcode", 0));
        assertArrayEquals(new Object[]{true, 0}, answers.get(1));
        // The callback was removed when it answered, so popping its key again gives null.
        assertNull(RemoteCallbackManager.getInstance().popRemoteCallback(page.getStringExtra("action_callback_key")));
    }

    @Test
    public void xiaoHongShuShareStartsItsAppOrSaysNotInstalled() throws Exception {
        List<Integer> codes = new ArrayList<>();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("share_arryimg", new ArrayList<>(List.of(image)));
        // Two rounds: first without the app, then after a send target for it is installed.
        for (int i = 0; i < 2; i++) {
            ActionHandleActivity.start(game.get(), LoginType.TYPE_XIAOHONGSHU_LOGIN, 10, bundle, (ok, code, extra) -> codes.add(code));
            Intent started = runActionPage();
            if (i == 0) {
                assertNull(started);
                installSendTarget("com.xingin.xhs", "image/*");
            } else {
                assertEquals("com.xingin.xhs", started.getPackage());
            }
        }
        // -22 while the app is missing, then 0 once it is started.
        assertEquals(List.of(-22, 0), codes);
    }
}
