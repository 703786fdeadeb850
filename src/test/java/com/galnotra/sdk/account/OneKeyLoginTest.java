/*
 * Tests the one-key login page that the game's login opens when auto-login is off. The checks
 * cover the masked number, the privacy links, the login, the untick alert, cancel, no network,
 * closed registration and the first third-party button. Setup clears recorded requests, launches
 * the app, gives the device a SIM number and disables auto-login. The static helpers are shared
 * with the account tests: simCard, openPage, assertAuthorizeResult and assertLoginFailed. Results
 * are read from game message 30 and from the funnel reports the local server recorded.
 */
package com.galnotra.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.R;
import com.chuanglan.shanyan_sdk.tool.ShanYanOneKeyActivity;
import com.galnotra.sdk.base.autologin.AutoLoginUtil;
import com.galnotra.sdk.base.web.FullScreenWebActivity;
import com.solravik.igame.AppTestBase;
import com.solravik.igame.IGameActivity;
import com.solravik.igame.WebViewTest;
import com.solravik.igame.platform.Platform;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import igame.Game;
import sdkserver.AccountHandler;
import sdkserver.SdkServer;

/** The one-key login page, opened by the game's login when there is no one to log in automatically. */
public class OneKeyLoginTest extends AppTestBase {
    /**
     * Server path of the account login request; the account tests read its parameters too.
     */
    static final String LOGIN = "/api/park/sdk/account/login";
    IGameActivity activity;

    @Before
    public void start() {
        // Clears earlier tests' requests, so counts and funnel reports reflect only this test.
        SdkServer.requests.clear();
        activity = launch();
        simCard("13800001234");
        // With auto-login off, the game's login always goes to the page instead of a saved user.
        AutoLoginUtil.INSTANCE.disableAutoLogin();
    }

    /** A SIM with this number, readable by the app. */
    static void simCard(String number) {
        Application app = RuntimeEnvironment.getApplication();
        // Both phone permissions are granted so the app may read the line number; the SIM is made
        // ready so it counts as present.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setLine1Number(number);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
    }

    /** Lays out the page that the game's login call opened. */
    static ActivityController<ShanYanOneKeyActivity> openPage(IGameActivity activity) {
        Platform.getInstance().getSdk().login(activity);
        Application app = RuntimeEnvironment.getApplication();
        // Stops waiting on either a started activity or a login message, so a login that fails
        // before the page opens does not hang.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null || Game.last(30) != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // setup() takes the page through create, start and resume; the controller is returned so
        // tests can destroy it.
        return Robolectric.buildActivity(ShanYanOneKeyActivity.class, intent).setup();
    }

    /** The authorize funnel's result report of this auth type; the reports are sent in parallel, so in any order. */
    static void assertAuthorizeResult(String authType, String result) {
        AtomicReference<Map<String, String>> report = new AtomicReference<>();
        // Scans every funnel report each poll and keeps the last authorize_result with this auth
        // type, so arrival order does not matter.
        waitFor(() -> {
            for (Map<String, String> params : SdkServer.all("/api/park/sdk/funnel/report")) {
                if ("authorize_result".equals(params.get("event")) && authType.equals(params.get("auth_type"))) {
                    report.set(params);
                }
            }
            return report.get() != null;
        });
        assertEquals(result, report.get().get("result"));
    }

    /** The game was told that the login failed with this code. */
    static void assertLoginFailed(String errCode) {
        waitFor(() -> Game.last(30) != null);
        // Only the status and the code are compared; any further entries, such as the message, are
        // ignored.
        assertEquals(Arrays.asList("fail", errCode), Arrays.asList(Game.last(30)).subList(0, 2));
    }

    @Test
    public void tickedBoxLogsInWithTheCarrierToken() throws Exception {
        ShanYanOneKeyActivity page = openPage(activity).get();
        // The number is masked to its first three and last four digits: 13800001234 shows as
        // 138****1234.
        assertEquals("138****1234", ((TextView) page.findViewById(R.id.shanyan_view_tv_per_code)).getText().toString());
        page.findViewById(R.id.shanyan_view_privacy_checkbox).performClick();
        page.findViewById(R.id.shanyan_view_bt_one_key_login).performClick();

        waitFor(() -> Game.last(30) != null);
        assertEquals("success", Game.last(30)[0]);
        // A successful login closes the page, stores the SIM number as the bound phone, and
        // reports auth type "1" as success.
        assertTrue(page.isFinishing());
        JSONObject info = new JSONObject(Platform.getInstance().getSdk().queryCurrentUserInfo());
        assertEquals("13800001234", info.getString("SDK_BIND_PHONE_NUM"));
        assertAuthorizeResult("1", "success");
    }

    @Test
    public void privacyLineNamesBothAgreementsAndATapOpensOneInTheSdkBrowser() {
        ShanYanOneKeyActivity page = openPage(activity).get();
        TextView privacy = page.findViewById(R.id.shanyan_view_privacy_text);
        assertEquals("同意《用户协议》和《隐私政策》，并授权IGame获取本机号码。", privacy.getText().toString());
        ClickableSpan[] links = ((Spanned) privacy.getText()).getSpans(0, privacy.length(), ClickableSpan.class);
        // The second link on the privacy line opens the privacy policy in the SDK's full-screen
        // browser.
        links[1].onClick(privacy);
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FullScreenWebActivity web = Robolectric.buildActivity(FullScreenWebActivity.class, browser).setup().get();
        assertEquals("http://127.0.0.1:18661/web/privacy_policy", shadowOf(WebViewTest.web(web)).getLastLoadedUrl());
    }

    @Test
    public void aPageClosedAfterANewOneOpenedLeavesTheNewPageItsSdkBrowserLinks() {
        ActivityController<ShanYanOneKeyActivity> old = openPage(activity);
        ShanYanOneKeyActivity page = openPage(activity).get();
        // The old page is destroyed after the new one has opened; the new page's first link must
        // still open the SDK browser.
        old.destroy();
        TextView privacy = page.findViewById(R.id.shanyan_view_privacy_text);
        ((Spanned) privacy.getText()).getSpans(0, privacy.length(), ClickableSpan.class)[0].onClick(privacy);
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FullScreenWebActivity.class.getName(), browser.getComponent().getClassName());
    }

    @Test
    public void untickedBoxAlertsAndSendsNothing() {
        ShanYanOneKeyActivity page = openPage(activity).get();
        // The request count is taken after the page opened, so any request sent by the click would
        // show as a difference.
        int requests = SdkServer.requests.size();
        page.findViewById(R.id.shanyan_view_bt_one_key_login).performClick();
        // Runs the main looper's pending work so the toast is posted before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(activity.getString(com.galnotra.sdk.plugin_login.login_shanyan.R.string.lilith_sdk_login_privacy_alert),
                ShadowToast.getTextOfLatestToast());
        assertEquals(requests, SdkServer.requests.size());
        assertFalse(page.isFinishing());
        // Without the tick the page stays open, nothing is sent and the game gets no login
        // message.
        assertNull(Game.last(30));
    }

    @Test
    public void closingThePageCancelsTheLogin() {
        ActivityController<ShanYanOneKeyActivity> page = openPage(activity);
        page.get().onBackPressed();
        // Back and destroy close the page; the game gets "fail" with -20 and the funnel reports
        // "cancelled".
        page.destroy();
        assertLoginFailed("-20");
        assertAuthorizeResult("1", "cancelled");
    }

    @Test
    public void withoutNetworkInitFailsAndThePageCannotOpen() {
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // No active network: login fails with 10025300 before any page opens, and auth type "1" is
        // reported as failed.
        shadowOf(cm).setActiveNetworkInfo(null);
        Platform.getInstance().getSdk().login(activity);
        assertLoginFailed("10025300");
        assertAuthorizeResult("1", "failed");
    }

    @Test
    public void closedRegistrationLeavesOnlyTheOneKeyLogin() {
        // Limit type 1 hides the whole bottom panel, leaving only the one-key button; reset to 0
        // in finally.
        AccountHandler.loginRegisterLimitType = 1;
        try {
            ViewGroup bottomPanel = openPage(activity).get().findViewById(com.galnotra.sdk.plugin_login.login_shanyan.R.id.bottomPanel);
            assertEquals(View.GONE, bottomPanel.getVisibility());
        } finally {
            AccountHandler.loginRegisterLimitType = 0;
        }
    }

    @Test
    public void weChatButtonLeavesThePageForTheWeChatLogin() {
        ActivityController<ShanYanOneKeyActivity> page = openPage(activity);
        page.get().findViewById(R.id.shanyan_view_privacy_checkbox).performClick();
        ViewGroup bottomPanel = page.get().findViewById(com.galnotra.sdk.plugin_login.login_shanyan.R.id.bottomPanel);
        ((ViewGroup) bottomPanel.getChildAt(0)).getChildAt(0).performClick();
        page.destroy();

        waitFor(() -> Game.last(30) != null);
        assertEquals("fail", Game.last(30)[0]);
        assertAuthorizeResult("2", "failed");
    }
}
