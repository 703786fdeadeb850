/*
 * Stands in for WeChat in the login and launch-from-WeChat tests. installWeChat registers a
 * package with WeChat's certificate in Robolectric's package manager. answer builds the intent
 * WeChat would send and starts the given entry activity with it. Login tests start the SDK's
 * WeChat login, take the request sent to WeChat, answer it with a SendAuth response, and read the
 * result the game got as message 30. The static helpers are shared with the pay and Weibo tests.
 * gameToldLogin clears the game's messages, so each check sees only the newest login result.
 */
package com.galnotra.sdk.social;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.account.base.manager.LoginManager;
import com.galnotra.sdk.common.constant.LoginType;
import com.galvadex.igame.android.cn.wxapi.WXEntryActivity;
import com.solravik.igame.AppTestBase;
import com.solravik.igame.SplashActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.LaunchFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import igame.Game;
import sdkserver.AccountHandler;
import sdkserver.SdkServer;


public class WeChatTest extends AppTestBase {
    /** WeChat's signing certificate, which the OpenSDK checks */
    static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    /**
     * Makes WeChat count as installed. Without this package the login and pay paths show the
     * not-installed toast, which the no-WeChat tests expect.
     */
    static void installWeChat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature(WECHAT_CERT)};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // The metadata bundle has to exist before the pay entry class name can be put into it.
        info.applicationInfo.metaData = new Bundle();
        // where WeChat takes pay requests
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.wallet_index.ui.OrderHandlerUI");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** WeChat's answer, started at the app's WXEntryActivity the way WeChat starts it */
    static Intent fromWeChat(Class<? extends android.app.Activity> page, Bundle message, int sdkVersion) {
        // The content, the SDK version and the WeChat package name go both into extras and into
        // the checksum call, so the two must stay in step.
        String content = "weixin://sendresp";
        // An explicit component, so the intent starts exactly the given entry activity in this
        // app.
        return new Intent(RuntimeEnvironment.getApplication(), page).putExtras(message)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, sdkVersion, "com.tencent.mm"));
    }

    /**
     * Serialises the response with toBundle. setup() then takes the entry activity through create,
     * start and resume, where the SDK reads the message.
     */
    static void answer(Class<? extends android.app.Activity> page, BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        Robolectric.buildActivity(page, fromWeChat(page, bundle, Build.SDK_INT)).setup();
    }

    /**
     * Same path as the response overload, but for requests that WeChat starts on its own, such as
     * LaunchFromWX.
     */
    static void answer(Class<? extends android.app.Activity> page, BaseReq req) {
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        Robolectric.buildActivity(page, fromWeChat(page, bundle, Build.SDK_INT)).setup();
    }

    /** The login page's WeChat button: the login that it starts; answers WeChat's request */
    private Intent startLogin() {
        // Launches first, so game holds the game activity that thirdPartyLogin is given.
        launch();
        return login();
    }

    private Intent login() {
        LoginManager.INSTANCE.thirdPartyLogin(game.get(), LoginType.TYPE_WECHAT_LOGIN);
        // The intent the SDK started toward WeChat, or null when nothing was started, as happens
        // without WeChat.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** WeChat answers the login's request with this code */
    private void answerLogin(Intent request, int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        // Copies the request's state into the response, so the answer is tied to the login that
        // asked.
        resp.state = request.getStringExtra("_wxapi_sendauth_req_state");
        answer(WXEntryActivity.class, resp);
    }

    /**
     * Waits for message 30, returns its arguments and clears all messages. The next call therefore
     * waits for a new login result instead of returning this one again.
     */
    static String[] gameToldLogin() {
        waitFor(() -> Game.last(30) != null);
        String[] told = Game.last(30);
        Game.messages.clear();
        return told;
    }

    @Test
    public void withoutWeChatTheUserIsToldAndLoginEndsWithMinus22() {
        startLogin();
        assertEquals("未安装微信，请先安装微信", ShadowToast.getTextOfLatestToast());
        // Without WeChat no request is started, and the login ends with -22 in the result's second
        // field.
        assertEquals("-22", gameToldLogin()[1]);
    }

    /**
     * On success the second field of message 30 is JSON holding app_uid, which is used to tell
     * accounts apart.
     */
    private static long uid(String[] told) throws Exception {
        return new JSONObject(told[1]).getLong("app_uid");
    }

    @Test
    public void authCodeFromWeChatLogsItsUserInAndTheGameIsTold() throws Exception {
        installWeChat();
        Intent request = startLogin();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        // Codes are issued per openid. A second code for openid-a maps to the same uid, openid-b
        // maps to another, and reusing the first code fails, as the asserts below check.
        String code = AccountHandler.issueWeChatCode("openid-a");
        answerLogin(request, BaseResp.ErrCode.ERR_OK, code);
        String[] first = gameToldLogin();
        assertEquals("success", first[0]);
        // The auth code reaches the server's login call as its pass field.
        assertEquals(code, SdkServer.last("/api/park/sdk/account/login").get("pass"));

        answerLogin(login(), BaseResp.ErrCode.ERR_OK, AccountHandler.issueWeChatCode("openid-a"));
        assertEquals(uid(first), uid(gameToldLogin()));
        answerLogin(login(), BaseResp.ErrCode.ERR_OK, AccountHandler.issueWeChatCode("openid-b"));
        assertNotEquals(uid(first), uid(gameToldLogin()));
        // A code that was already used is refused, and the game is told fail.
        answerLogin(login(), BaseResp.ErrCode.ERR_OK, code);
        assertEquals("fail", gameToldLogin()[0]);
    }

    @Test
    public void cancelAndDenialEndTheLoginWithTheirCodes() {
        installWeChat();
        // Cancel and denial carry no code. They end the login with -20 and -21.
        answerLogin(startLogin(), BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertEquals("-20", gameToldLogin()[1]);
        answerLogin(startLogin(), BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        assertEquals("-21", gameToldLogin()[1]);
    }

    @Test
    public void launchFromWeChatOpensTheGameAndTheGameGetsItsMessage() {
        launch();
        LaunchFromWX.Req req = new LaunchFromWX.Req();
        req.messageAction = "open";
        req.messageExt = "room=7";
        // LaunchFromWX is a request, so the BaseReq overload of answer is used.
        answer(WXEntryActivity.class, req);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        // Message 71 carries the request's messageAction and messageExt, in that order.
        assertArrayEquals(new String[]{"open", "room=7"}, Game.last(71));
    }

    @Test
    public void launchFromWeChatOfAColdAppReachesTheGameOnceWhenItsObserverIsAdded() {
        LilithSDK.getInstance().unInit(); // no game running: its observer is not added
        LaunchFromWX.Req req = new LaunchFromWX.Req();
        req.messageAction = "open";
        req.messageExt = "room=8";
        answer(WXEntryActivity.class, req);
        // Before any launch, nothing has reached the game.
        assertNull(Game.last(71));
        launch();
        // A second launch checks that the held message is delivered once, not once per launch.
        launch();
        assertEquals(1, Game.messages.stream().filter(m -> m[0].equals("71")).count());
        assertArrayEquals(new String[]{"open", "room=8"}, Game.last(71));
    }
}
