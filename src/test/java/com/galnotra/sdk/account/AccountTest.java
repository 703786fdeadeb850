/*
 * Checks the account flows the game drives through the SDK interface: auto-login with a saved
 * user, request signing, failure codes for expired or forged tokens, switching users from a
 * dialog, and binding a phone from the one-key page. Logout is covered too. saveUser registers an
 * account on the local AccountHandler and stores it as an auto-login user; loginResult waits for
 * game message 30. Results come back as Game messages: 30 for login, 31 for phone binding, 34 for
 * third-party info and 37 for logout. Setup also gives the device a SIM number, which the binding
 * test expects back.
 */
package com.galnotra.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;

import com.chuanglan.shanyan_sdk.R;
import com.chuanglan.shanyan_sdk.tool.ShanYanOneKeyActivity;
import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.account.login.sign.LoginSignManager;
import com.galnotra.sdk.base.autologin.AutoLoginUtil;
import com.galnotra.sdk.base.model.AutoLoginUser;
import com.galnotra.sdk.common.constant.LoginType;
import com.solravik.igame.AppTestBase;
import com.solravik.igame.IGameActivity;
import com.solravik.igame.platform.Platform;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Map;

import igame.Game;
import sdk.ISDKInterface;
import sdkserver.AccountHandler;
import sdkserver.SdkServer;

/** Login, auto-login, switch, bind phone and logout, as the game calls them. */
public class AccountTest extends AppTestBase {
    IGameActivity activity;
    ISDKInterface sdk;

    @Before
    public void start() {
        activity = launch();
        sdk = Platform.getInstance().getSdk();
        // This number is what the phone-binding test expects from the one-key page.
        OneKeyLoginTest.simCard("13900005678");
    }

    /** An account of the server saved on this device for auto-login. */
    static AccountHandler.Account saveUser(String name) {
        // The server creates the account; its uid and token are saved locally as a mobile-login
        // auto-login user stamped with the current time.
        AccountHandler.Account account = AccountHandler.register(name);
        AutoLoginUtil.INSTANCE.putAutoLoginUser(new AutoLoginUser(account.uid, account.token, LoginType.TYPE_MOBILE_LOGIN, name, System.currentTimeMillis()));
        return account;
    }

    String[] loginResult() {
        // Message 30 holds "success" or "fail" first; on success the second entry is the user
        // JSON.
        waitFor(() -> Game.last(30) != null);
        return Game.last(30);
    }

    JSONObject currentUserInfo() throws Exception {
        // The current user info comes back as a JSON string, "{}" when nobody is logged in.
        return new JSONObject(sdk.queryCurrentUserInfo());
    }

    @Test
    public void loginUsesTheSavedUsersSignedToken() throws Exception {
        AccountHandler.Account saved = saveUser("saved");
        sdk.login(activity);

        assertEquals("success", loginResult()[0]);
        assertEquals(saved.uid, new JSONObject(loginResult()[1]).getLong("app_uid"));
        // The user info id is "LL" followed by the uid; for example, uid 42 gives "LL42".
        assertEquals("LL" + saved.uid, currentUserInfo().getString("LILITH_ID"));
        Map<String, String> request = SdkServer.last(OneKeyLoginTest.LOGIN);
        // A signed login sends sdk_signature together with the saved app_uid as a string.
        assertNotNull(request.get("sdk_signature"));
        assertEquals(String.valueOf(saved.uid), request.get("app_uid"));
        sdk.queryThirdPartUserInfo();
        // The mobile login type is serialized as 1 in the third-party info sent as message 34.
        assertEquals("{\"login_type\":1,\"name\":\"saved\"}", Game.last(34)[0]);
    }

    @Test
    public void unsignedLoginStillWorksWhenSigningFails() {
        // Makes signing fail; reset in finally so later logins are signed again.
        LoginSignManager.setForceFailForTest(true);
        try {
            saveUser("unsigned");
            sdk.login(activity);
            assertEquals("success", loginResult()[0]);
            // The login still succeeds, and its request simply has no sdk_signature.
            assertNull(SdkServer.last(OneKeyLoginTest.LOGIN).get("sdk_signature"));
        } finally {
            LoginSignManager.setForceFailForTest(false);
        }
    }

    @Test
    public void expiredOrRefusedTokenIsALoginFailure() {
        AccountHandler.Account saved = saveUser("expired");
        // After the server expires the account, the saved token is refused with 10020001.
        AccountHandler.expire(saved.uid);
        sdk.login(activity);
        OneKeyLoginTest.assertLoginFailed("10020001");

        // Old messages are cleared, otherwise Game.last(30) would still return the earlier
        // failure.
        Game.messages.clear();
        AutoLoginUtil.INSTANCE.enableAutoLogin();
        // Same uid with a token the server never issued and time 0; the server refuses it with a
        // different code, 10020002.
        AutoLoginUtil.INSTANCE.putAutoLoginUser(new AutoLoginUser(saved.uid, "stolen", LoginType.TYPE_MOBILE_LOGIN, "expired", 0));
        sdk.login(activity);
        OneKeyLoginTest.assertLoginFailed("10020002");
    }

    @Test
    public void switchLogsInThePickedSavedUser() throws Exception {
        saveUser("first");
        AccountHandler.Account other = saveUser("other");
        saveUser("third");
        sdk.showLogin(activity);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The dialog lists saved users by name; clicking the index of "other" logs that user in.
        dialog.clickOnItem(Arrays.asList(dialog.getItems()).indexOf("other"));

        assertEquals("success", loginResult()[0]);
        assertEquals(other.uid, new JSONObject(loginResult()[1]).getLong("app_uid"));
        assertEquals("LL" + other.uid, currentUserInfo().getString("LILITH_ID"));
    }

    @Test
    public void aRefusedSwitchEndsOnlyThatUsersAutoLogin() throws Exception {
        AccountHandler.Account refused = saveUser("refused");
        AccountHandler.Account current = saveUser("current");
        sdk.login(activity);
        // Of the two saved users, login picks "current", the one saved last.
        assertEquals(current.uid, new JSONObject(loginResult()[1]).getLong("app_uid"));
        // Expired only after "current" is logged in, so the switch below is the first use of the
        // refused token.
        AccountHandler.expire(refused.uid);
        Game.messages.clear();
        sdk.showLogin(activity);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        dialog.clickOnItem(Arrays.asList(dialog.getItems()).indexOf("refused"));
        OneKeyLoginTest.assertLoginFailed("10020001");

        Game.messages.clear();
        // The failed switch affects only the refused user; a plain login still returns "current".
        sdk.login(activity);
        assertEquals(current.uid, new JSONObject(loginResult()[1]).getLong("app_uid"));
    }

    @Test
    public void aRefusedCurrentUserIsNoLongerCurrentSoTheNextLoginTakesTheNextSavedUser() throws Exception {
        UserManager.getInstance().setCurrentUser(null); // a new run: no user of earlier tests
        // Deletes every saved auto-login user left by earlier tests, so only the two saved here
        // can be picked.
        AutoLoginUtil.INSTANCE.getReversedAutoLoginUsers().forEach(AutoLoginUtil.INSTANCE::deleteAutoLoginUser);
        AccountHandler.Account next = saveUser("next");
        AccountHandler.Account current = saveUser("current");
        sdk.login(activity);
        assertEquals(current.uid, new JSONObject(loginResult()[1]).getLong("app_uid"));
        AccountHandler.expire(current.uid);
        Game.messages.clear();
        sdk.login(activity);
        OneKeyLoginTest.assertLoginFailed("10020001");
        // A refused current user is also cleared, so the SDK reports no user.
        assertEquals("{}", sdk.queryCurrentUserInfo());

        Game.messages.clear();
        sdk.login(activity);
        // With "current" refused, the next login falls back to "next".
        assertEquals(next.uid, new JSONObject(loginResult()[1]).getLong("app_uid"));
        AccountHandler.expire(next.uid);
        Game.messages.clear();
        sdk.login(activity);
        OneKeyLoginTest.assertLoginFailed("10020001");
        Game.messages.clear();
        // With both saved users refused, login opens the one-key page and sends no login message.
        assertNotNull(OneKeyLoginTest.openPage(activity).get());
        assertNull(Game.last(30));
    }

    @Test
    public void bindPhoneTakesTheNumberFromTheOneKeyPage() throws Exception {
        saveUser("binder");
        sdk.login(activity);
        loginResult();
        assertFalse(currentUserInfo().has("SDK_BIND_PHONE_NUM"));

        sdk.link(activity);
        // link() starts the one-key page as a new activity; the test builds it from the started
        // intent.
        waitFor(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        ShanYanOneKeyActivity page = org.robolectric.Robolectric.buildActivity(ShanYanOneKeyActivity.class,
                shadowOf(activity.getApplication()).getNextStartedActivity()).setup().get();
        // The privacy box must be ticked before the one-key button does anything.
        page.findViewById(R.id.shanyan_view_privacy_checkbox).performClick();
        page.findViewById(R.id.shanyan_view_bt_one_key_login).performClick();

        waitFor(() -> Game.last(31) != null);
        // Message 31 carries "success" and the SIM number set in setup, and the user info then
        // holds that number.
        assertEquals(Arrays.asList("success", "13900005678"), Arrays.asList(Game.last(31)));
        assertEquals("13900005678", currentUserInfo().getString("SDK_BIND_PHONE_NUM"));
    }

    @Test
    public void logoutClearsTheUserAndTheNextLoginOpensThePage() throws Exception {
        saveUser("leaver");
        sdk.login(activity);
        loginResult();
        sdk.logout();

        // Logout is answered as message 37 with "success", and the current user info becomes "{}".
        assertEquals("success", Game.last(37)[0]);
        assertEquals("{}", sdk.queryCurrentUserInfo());
        Game.messages.clear();
        ShanYanOneKeyActivity page = OneKeyLoginTest.openPage(activity).get();
        LinearLayout thirdParty = (LinearLayout) ((android.view.ViewGroup) page.findViewById(
                com.galnotra.sdk.plugin_login.login_shanyan.R.id.bottomPanel)).getChildAt(0);
        // The next login opens the page instead of auto-logging in; its bottom panel's first row
        // holds two buttons, and no login message is sent.
        assertEquals(2, thirdParty.getChildCount());
        assertNull(Game.last(30));
    }
}
