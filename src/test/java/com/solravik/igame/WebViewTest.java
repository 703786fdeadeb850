package com.solravik.igame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.account.base.manager.LoginManager;
import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.base.autologin.AutoLoginUtil;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.base.observer.ObserverCmd;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.base.pupauth.PupAuthActivity;
import com.galnotra.sdk.base.web.FullScreenWebActivity;
import com.galnotra.sdk.common.util.QRCodeUtil;
import com.galnotra.sdk.compliance.useragreement.ProtocolUI;
import com.galnotra.sdk.context.SDKContext;
import com.galnotra.sdk.lifecycle.SDKLifecycle;
import com.galnotra.sdk.webkit.LLWebJSBridge;
import com.solravik.igame.platform.Platform;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import igame.Game;
import sdkserver.AccountHandler;
import sdkserver.SdkServer;
import sdkserver.WebHandler;

public class WebViewTest extends AppTestBase {
    static final String PAGE = "http://127.0.0.1:18661/web/page";

    /**
     * Robolectric queues the intents of started activities, and each call takes the next one off
     * the queue, giving null once it is empty.
     */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Under Robolectric showSDKWebview only records the start intent, so the page activity is
     * built from that intent by hand. setup() then runs it through create, start and resume.
     */
    static FullScreenWebActivity open(String url) {
        Platform.getInstance().getSdk().showSDKWebview(url);
        return Robolectric.buildActivity(FullScreenWebActivity.class, nextStarted()).setup().get();
    }

    public static WebView web(FullScreenWebActivity page) {
        return page.findViewById(R.id.lilith_sdk_web_view);
    }

    /** Calls the page's JS bridge as the page's script would and returns the data of its answer. */
    static Object js(FullScreenWebActivity page, String method, String params) throws Exception {
        // This is the object the page registered with addJavascriptInterface under the bridge's
        // name.
        LLWebJSBridge bridge = (LLWebJSBridge) shadowOf(web(page)).getJavascriptInterface(LLWebJSBridge.NAME);
        // params is spliced in as raw JSON, so callers pass an object literal such as "{}". The
        // fixed callback_id "7" is checked in the answer.
        bridge.postMessage("{\"method\":\"" + method + "\",\"params\":" + params + ",\"callback_id\":\"7\"}");
        // The bridge answers through posted main-thread work, so the looper is idled before the
        // evaluated script is read.
        shadowOf(Looper.getMainLooper()).idle();
        String script = shadowOf(web(page)).getLastEvaluatedJavascript();
        // The answer script has the form ...LLWebBridgeCallback({...}). Adding 20 skips the 20
        // characters of "LLWebBridgeCallback(", and length() - 1 drops the closing parenthesis.
        JSONObject answer = new JSONObject(script.substring(script.indexOf("LLWebBridgeCallback(") + 20, script.length() - 1));
        assertEquals("7", answer.getString("callback_id"));
        // This is a JSONObject when the call answers with data, and JSONObject.NULL when it
        // answers with none.
        return answer.get("data");
    }

    @Test
    public void showSdkWebviewOpensThePageInThePhoneOrientation() {
        launch();
        FullScreenWebActivity page = open(PAGE);
        assertEquals(PAGE, shadowOf(web(page)).getLastLoadedUrl());
        // The page asks for portrait even though it is opened over the game.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
    }

    @Test
    public void onlyPagesOnTheWebUrlListGetTheCommonInfo() throws Exception {
        launch();
        // the listed host itself and a subdomain of a listed domain pass
        assertEquals("100001", ((JSONObject) js(open(PAGE), "getBizInfo", "{\"func\":\"getCommonInfo\"}")).getString("app_id"));
        assertTrue(js(open("https://pay.galnotra.com/x"), "getBizInfo", "{\"func\":\"getCommonInfo\"}") instanceof JSONObject);
        // This host starts with a listed domain but belongs to another domain, so the check must
        // match on the end of the host. Like an unlisted host, it gets no data.
        assertEquals(JSONObject.NULL, js(open("https://galnotra.com.example.org/x"), "getBizInfo", "{\"func\":\"getCommonInfo\"}"));
        assertEquals(JSONObject.NULL, js(open("https://example.org/x"), "getBizInfo", "{\"func\":\"getCommonInfo\"}"));
    }

    @Test
    public void sendCommandsToGameReachesTheGameAndClosesThePage() throws Exception {
        launch();
        FullScreenWebActivity page = open(PAGE);
        // close_page true asks the page to finish once the content has been handed to the game.
        js(page, "sendCommandsToGame", "{\"content\":\"open_shop\",\"close_page\":true}");
        // The game receives the content under code 70.
        assertArrayEquals(new String[]{"open_shop"}, Game.last(70));
        assertTrue(page.isFinishing());
    }

    @Test
    public void clipboardAndDeviceNameCallsAnswer() throws Exception {
        launch();
        FullScreenWebActivity page = open(PAGE);
        // The text set here must come back unchanged from getClipboardData on the same page.
        js(page, "setClipboardData", "{\"text\":\"code-42\"}");
        assertEquals("code-42", ((JSONObject) js(page, "getClipboardData", "{}")).getString("text"));
        assertEquals(Build.DEVICE, ((JSONObject) js(page, "getDeviceName", "{}")).getString("device_name"));
    }

    @Test
    public void confirmingTheAgreementMovesTheLifecycle() {
        launch();
        assertEquals(SDKLifecycle.State.Initialized, SDKContext.getInstance().getLifecycle().getState());
        // Declining must leave the state at Initialized, and only the positive button moves it on.
        answerAgreement(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(SDKLifecycle.State.Initialized, SDKContext.getInstance().getLifecycle().getState());
        answerAgreement(DialogInterface.BUTTON_POSITIVE);
        assertEquals(SDKLifecycle.State.AgreementConfirmed, SDKContext.getInstance().getLifecycle().getState());
    }

    private void answerAgreement(int button) {
        // The dialog is shown on the game activity, so the latest dialog is the agreement's.
        ProtocolUI.INSTANCE.showProtocolByUser(game.get());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling lets the click's posted work run before the state is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void minorProtectionScreenOpensAfterLoginWhenTheServerAsks() {
        launch();
        // The flag is cleared so the wait below can only be met by the minor's login.
        IPlatform.launchPupAuth = false;
        // The started-activity queue is drained so the later nextStarted() calls see only what the
        // logins start.
        while (nextStarted() != null) {
        }
        // The adult's check must reach the server first, so that the final assertNull also shows
        // the adult got no screen.
        AccountHandler.Account adult = login("adult");
        waitFor(() -> SdkServer.last("/v2/api/sdk/pup_auth/check") != null
                && String.valueOf(adult.uid).equals(SdkServer.last("/v2/api/sdk/pup_auth/check").get("app_uid")));
        AccountHandler.Account minor = AccountHandler.register("minor");
        WebHandler.setMinor(minor.uid);
        login(minor);
        waitFor(() -> IPlatform.launchPupAuth);
        Intent screen = nextStarted();
        assertEquals(PupAuthActivity.class.getName(), screen.getComponent().getClassName());
        // The screen's message has to carry the minor's uid.
        assertTrue(screen.getStringExtra(PupAuthActivity.EXTRA_MESSAGE).contains(String.valueOf(minor.uid)));
        // Exactly one screen is started, which is the minor's.
        assertNull(nextStarted());
    }

    /** A login as the account layer reports it (user set, LOGIN told). */
    private AccountHandler.Account login(String name) {
        return login(AccountHandler.register(name));
    }

    /**
     * Imitates the account layer: the current user is set first, then LOGIN is broadcast with the
     * user, so observers reading the current user see this account.
     */
    private AccountHandler.Account login(AccountHandler.Account account) {
        User user = new User();
        user.setAppUid(account.uid);
        user.setAppToken(account.token);
        user.setLoginType(LoginType.TYPE_MOBILE_LOGIN);
        UserManager.getInstance().setCurrentUser(user);
        Observables.getInternal().notifyCmd(ObserverCmd.LOGIN, true, 0, user);
        return account;
    }

    /** The page starts the scanner; the camera app answers with the picture, or backs out when there is none. */
    private String[] scan(FullScreenWebActivity page, Bitmap picture) throws Exception {
        // Clearing the game's messages makes Game.last(30) below see only this scan's answer.
        Game.messages.clear();
        js(page, "startQRCodeScanner", "{}");
        // The scanner asks the camera for a picture through startActivityForResult, and the test
        // takes that request.
        Intent camera = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A null picture is answered as RESULT_CANCELED. Otherwise the answer is RESULT_OK with
        // the bitmap in the "data" extra.
        shadowOf(page).receiveResult(camera, picture == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                new Intent().putExtra("data", picture));
        // The answer to the game is asynchronous, because decoding and the login request run after
        // the result.
        waitFor(() -> Game.last(30) != null);
        return Game.last(30);
    }

    @Test
    public void scanningAnIssuedCodeLogsItsAccountIn() throws Exception {
        launch();
        AccountHandler.Account account = AccountHandler.register("shown");
        // The server-issued code is drawn as a 240 by 240 QR bitmap, which becomes the camera's
        // picture.
        String[] told = scan(open(PAGE), QRCodeUtil.createQRCodeBitmap(AccountHandler.issueQrCode(account.uid), 240, 240));
        assertEquals("success", told[0]);
        // The second element is JSON describing the logged-in account, and its app_uid must be the
        // scanned one.
        assertEquals(account.uid, new JSONObject(told[1]).getLong("app_uid"));
        assertTrue(UserManager.getInstance().getCurrentUser().isQrCodeLogin());
        assertTrue(AutoLoginUtil.INSTANCE.getLastAutoLoginUser().getQrCodeLogin());
        // The login request that the scan caused must have carried a signature.
        assertTrue(SdkServer.last(LoginManager.PATH_LOGIN).containsKey("sdk_signature"));
    }

    @Test
    public void aUsedCodeIsRefusedAndAPictureWithoutACodeSendsNothing() throws Exception {
        launch();
        FullScreenWebActivity page = open(PAGE);
        Bitmap code = QRCodeUtil.createQRCodeBitmap(AccountHandler.issueQrCode(AccountHandler.register("once").uid), 240, 240);
        assertEquals("success", scan(page, code)[0]);
        // The same code a second time is refused by the server with code 10020007 and its message.
        assertArrayEquals(new String[]{"fail", "10020007", "qr code unknown or used"}, scan(page, code));
        // Logins sent so far are counted, and the blank picture and the cancel below must add
        // none.
        int sent = SdkServer.all(LoginManager.PATH_LOGIN).size();
        assertEquals(String.valueOf(LoginManager.ERR_NO_QR_CODE),
                scan(page, Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888))[1]);
        // Backing out of the camera answers ERR_CANCEL.
        assertEquals(String.valueOf(LoginManager.ERR_CANCEL), scan(page, null)[1]);
        assertEquals(sent, SdkServer.all(LoginManager.PATH_LOGIN).size());
    }
}
