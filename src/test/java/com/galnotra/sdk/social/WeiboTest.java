/*
 * Stands in for Weibo in the login tests. installWeibo registers the Weibo app's SSO service
 * together with its identity intent filter. startLogin launches the game and starts a Weibo login,
 * and answer feeds a result to the game activity under the Weibo SDK's authorize request code.
 * Without the service the SDK opens its web login page instead. Results reach the game as message
 * 30 and are read with WeChatTest.gameToldLogin.
 */
package com.galnotra.sdk.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.galnotra.sdk.account.base.manager.LoginManager;
import com.galnotra.sdk.common.constant.LoginType;
import com.solravik.igame.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import igame.Game;
import sdkserver.SdkServer;

import java.util.List;
import java.util.Map;

public class WeiboTest extends AppTestBase {
    /** the Weibo SDK's request code for Weibo's authorize page */
    static final int REQUEST_AUTHORIZE = 32973;

    /**
     * Registers both the service and a filter for the sdkidentity action in the default category.
     * When they are absent, the test below sees the web login open.
     */
    static void installWeibo() {
        ComponentName service = new ComponentName("com.sina.weibo", "com.sina.weibo.SsoService");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(service);
        IntentFilter filter = new IntentFilter("com.sina.weibo.action.sdkidentity");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForService(service, filter);
    }

    private Intent startLogin() {
        launch();
        LoginManager.INSTANCE.thirdPartyLogin(game.get(), LoginType.TYPE_WEIBO_LOGIN);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Weibo's answer, as its authorize page returns it to the activity that asked */
    private void answer(int resultCode, Intent data) {
        // Robolectric runs no Weibo page, so the result goes straight to the game activity's
        // onActivityResult.
        shadowOf(game.get()).callOnActivityResult(REQUEST_AUTHORIZE, resultCode, data);
    }

    @Test
    public void withoutWeiboItsWebLoginOpens() {
        Intent started = startLogin();
        assertEquals("com.sina.weibo.sdk.web.WebActivity", started.getComponent().getClassName());
        // Opening the web page does not end the login. Only the later result sends message 30.
        assertNull(Game.last(30));
        answer(Activity.RESULT_CANCELED, new Intent());
        assertEquals("-20", WeChatTest.gameToldLogin()[1]);
    }

    @Test
    public void authorizeResultLogsTheUserInAndTheGameIsTold() {
        installWeibo();
        startLogin();
        answer(Activity.RESULT_OK, new Intent().putExtra("uid", "5512").putExtra("access_token", "wb-token")
                .putExtra("userName", "Ann").putExtra("expires_in", "3600"));
        assertEquals("success", WeChatTest.gameToldLogin()[0]);
        Map<String, String> login = SdkServer.last("/api/park/sdk/account/login");
        // The authorize result's uid, access_token and userName reach the server's login as
        // player_id, pass and name.
        assertEquals(List.of("5512", "wb-token", "Ann"), List.of(login.get("player_id"), login.get("pass"), login.get("name")));
    }

    @Test
    public void cancelAndErrorEndTheLoginWithTheirCodes() {
        installWeibo();
        startLogin();
        answer(Activity.RESULT_CANCELED, new Intent());
        assertEquals("-20", WeChatTest.gameToldLogin()[1]);
        startLogin();
        // An OK result that carries an error extra still fails, with -5.
        answer(Activity.RESULT_OK, new Intent().putExtra("error", "invalid_client"));
        assertEquals("-5", WeChatTest.gameToldLogin()[1]);
    }
}
