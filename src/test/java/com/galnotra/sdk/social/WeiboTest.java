package com.galnotra.sdk.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.galnotra.sdk.base.activity.ActionHandleActivity;
import com.galnotra.sdk.common.constant.LoginType;
import com.solravik.igame.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeiboTest extends AppTestBase {
    /** the Weibo SDK's request code for Weibo's authorize page */
    static final int REQUEST_AUTHORIZE = 32973;

    static void installWeibo() {
        ComponentName service = new ComponentName("com.sina.weibo", "com.sina.weibo.SsoService");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(service);
        IntentFilter filter = new IntentFilter("com.sina.weibo.action.sdkidentity");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForService(service, filter);
    }

    private final List<Object[]> results = new ArrayList<>();

    private Intent startLogin() {
        launch();
        ActionHandleActivity.createStrategy(LoginType.TYPE_WEIBO_LOGIN, game.get(),
                (strategy, success, errCode, info) -> results.add(new Object[]{success, errCode, info}))
                .startPreLogin(new HashMap<>());
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Weibo's answer, as its authorize page returns it to the activity that asked */
    private void answer(int resultCode, Intent data) {
        shadowOf(game.get()).callOnActivityResult(REQUEST_AUTHORIZE, resultCode, data);
    }

    @Test
    public void withoutWeiboItsWebLoginOpens() {
        Intent started = startLogin();
        assertEquals("com.sina.weibo.sdk.web.WebActivity", started.getComponent().getClassName());
        assertEquals(0, results.size());
    }

    @Test
    public void authorizeResultEndsThePreLoginWithTheToken() {
        installWeibo();
        startLogin();
        answer(Activity.RESULT_OK, new Intent().putExtra("uid", "5512").putExtra("access_token", "wb-token")
                .putExtra("userName", "Ann").putExtra("expires_in", "3600"));
        assertEquals(true, results.get(0)[0]);
        Map<?, ?> info = (Map<?, ?>) results.get(0)[2];
        assertEquals("5512", info.get("player_id"));
        assertEquals("wb-token", info.get("pass"));
    }

    @Test
    public void cancelAndErrorEndTheLoginWithTheirCodes() {
        installWeibo();
        startLogin();
        answer(Activity.RESULT_CANCELED, new Intent());
        startLogin();
        answer(Activity.RESULT_OK, new Intent().putExtra("error", "invalid_client"));
        assertEquals(-20, results.get(0)[1]);
        assertEquals(-5, results.get(1)[1]);
    }
}
