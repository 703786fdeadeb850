/*
 * Checks SDK services other than pay against the local server under Robolectric. These are
 * customer-service notifications and its page, the forum page's login, show, hide and callbacks,
 * and WeChat mini-program launches. Each test launches the app and calls the SDK as the game
 * would. It then reads what the game was told from Game.messages, the intent the SDK started, or
 * the queries a test-registered WeChat content provider received.
 */
package com.solravik.igame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.base.strategy.minipro.MiniProReq;
import com.galnotra.sdk.base.web.FullScreenWebActivity;
import com.galnotra.sdk.gamekit.miniprogram.MiniProgramManager;
import com.solravik.igame.platform.Platform;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import igame.Game;
import sdk.ISDKInterface;
import sh.lilith.lilithforum.ForumActivity;
import sdkserver.WebHandler;

public class ServicesTest extends AppTestBase {

    private static ISDKInterface sdk() {
        return Platform.getInstance().getSdk();
    }

    /**
     * Collects the second field of each message with that id, in order. For example, messages
     * [4,1] and [4,0] give ["1","0"]. The read holds the list's lock.
     */
    private static List<String> told(int id) {
        List<String> values = new ArrayList<>();
        synchronized (Game.messages) {
            for (String[] m : Game.messages) {
                if (m[0].equals(String.valueOf(id))) values.add(m[1]);
            }
        }
        return values;
    }

    @Test
    public void customerServiceNotificationsReachTheGameAndThePageOpens() {
        launch();
        // Two notifications are queued for uid=7 and one for uid=8. After setup with uid=7 the
        // game gets two id-4 messages, "1" then "0".
        WebHandler.pushNotification("uid=7", 1);
        WebHandler.pushNotification("uid=7", 2);
        WebHandler.pushNotification("uid=8", 1);
        sdk().setCustomerServiceDebug(true);
        sdk().setUpCustomerService("http://127.0.0.1:18661/cs", "uid=7");
        waitFor(() -> told(4).size() == 2);
        assertEquals(Arrays.asList("1", "0"), told(4));

        sdk().showCustomerServicePage("{\"role\":\"r1\"}");
        Intent intent = WebViewTest.nextStarted();
        FullScreenWebActivity page = Robolectric.buildActivity(FullScreenWebActivity.class, intent).setup().get();
        // The page URL is the base with uid and app_info appended, the role JSON URL-encoded.
        assertEquals("http://127.0.0.1:18661/cs?uid=7&app_info=%7B%22role%22%3A%22r1%22%7D",
                shadowOf(WebViewTest.web(page)).getLastLoadedUrl());
    }

    private static ActivityController<ForumActivity> forumPage() {
        Intent intent = WebViewTest.nextStarted();
        // Fails unless the SDK started the forum activity, then builds it.
        assertEquals(ForumActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ForumActivity.class, intent).setup();
    }

    @Test
    public void forumLoginShowHideAndCallbacks() {
        launch();
        sdk().forumSetCallback();
        sdk().forumLogin("u1", "name", "tok", "r1", 5L, "role", "server", false);
        sdk().forumShow(null, null, false);
        ActivityController<ForumActivity> page = forumPage();
        String url = page.get().getIntent().getStringExtra(ForumActivity.EXTRA_URL);
        // A show with no area puts the login token in the URL but no area_id. The game is told 53
        // with "1".
        assertTrue(url, url.contains("token=tok") && !url.contains("area_id"));
        assertArrayEquals(new String[]{"1"}, Game.last(53));

        sdk().forumShow("a1", null, false);
        sdk().forumShow("a1", "s1", false);
        // While the page is open, further shows start no new activity. They reload its WebView
        // with the area and subject instead.
        assertNull(shadowOf(page.get().getApplication()).getNextStartedActivity());
        ViewGroup content = page.get().findViewById(android.R.id.content);
        url = shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
        assertTrue(url, url.contains("area_id=a1&subject=s1"));

        sdk().forumHide();
        assertTrue(page.get().isFinishing());
        page.destroy();
        // Hiding finishes the page, and destroying it tells the game "2" exactly once.
        assertEquals(1, told(53).stream().filter("2"::equals).count());
    }

    /** WeChat's provider, as the installed app answers the mini-program launch. */
    public static class WeChatProvider extends ContentProvider {
        /**
         * Static so the test can read it. The test clears it before launching.
         */
        static final List<String> launched = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] args, String o) {
            // Keeps the query arguments of a mini-program launch and answers with no cursor.
            if (uri.getPath().endsWith("launchWXMiniprogram")) launched.addAll(Arrays.asList(args));
            return null;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void miniProgramGoesToWeChatAndItsAnswerReachesTheCallback() throws Exception {
        launch();
        List<Object[]> results = new ArrayList<>();
        MiniProReq req = new MiniProReq("gh_1", "pages/a", "0", "ch1");
        MiniProgramManager.INSTANCE.startMiniProgram(req, (code, msg) -> results.add(new Object[]{code, msg}));
        // With WeChat absent, the callback is answered at once with ERR_UNSUPPORT.
        assertEquals(BaseResp.ErrCode.ERR_UNSUPPORT, results.get(0)[0]);

        // The signature comes from the WeChat SDK's own class, so the installed package passes its
        // signature check.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        // Registers the provider under the authority the WeChat SDK queries.
        Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
        WeChatProvider.launched.clear();

        sdk().startWeChatMiniProgram("gh_1", "pages/a", "0", "ch1");
        // Entries 1 to 4 of the query arguments are the request's four fields in order.
        assertEquals(Arrays.asList("gh_1", "pages/a", "0", "ch1"), WeChatProvider.launched.subList(1, 5));
        Observables.getInternal().notifyCmd(200, new WXLaunchMiniProgram.Resp());
        MiniProgramManager.INSTANCE.startMiniProgram(req, (code, msg) -> results.add(new Object[]{code, msg}));
        // Neither the empty answer nor the new start, which now goes to WeChat and waits, adds to
        // results.
        assertEquals(1, results.size());

        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.extMsg = "{\"done\":1}";
        // Command 200 carries WeChat's answer. Its errCode and extMsg reach the waiting callback
        // as 0 and the JSON.
        Observables.getInternal().notifyCmd(200, resp);
        assertArrayEquals(new Object[]{0, "{\"done\":1}"}, results.get(1));
    }
}
