/*
 * Follows what happens after a purchase. The SDK polls the user's points and tells them to the
 * game as message 91. Paid but undelivered orders come back as message 92 until consumed, and the
 * store country is told as message 66. JsonResponse reads the server's two answer forms. Points
 * and orders live on PayHandler, which tests change mid-run to steer what each poll finds. Waits
 * on Game.last and on SdkServer's request log keep the test in step with the SDK's background
 * work.
 */
package com.solravik.igame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.ImageView;

import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.base.autologin.AutoLoginUtil;
import com.galnotra.sdk.base.config.ConfigParams;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.model.AutoLoginUser;
import com.galnotra.sdk.base.network.JsonResponse;
import com.galnotra.sdk.base.pullinfo.PullGameVoucher;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.lilith_payment_domestic.R;
import com.solravik.igame.platform.Platform;

import org.junit.Test;

import java.lang.reflect.Field;

import igame.Game;
import sdk.ISDKInterface;
import sdkserver.AccountHandler;
import sdkserver.PayHandler;
import sdkserver.SdkServer;

public class PayPurchaseTest extends PayTestBase {

    @Test
    public void aPollThatThrowsDoesNotBlockTheNextOne() throws Exception {
        launchWithUser();
        // The first poll runs with no current user. The 1.5 s sleep lets it end before the user is
        // put back, and the second poll must still report the server's 100.
        UserManager.getInstance().setCurrentUser(null);
        PullGameVoucher.getInstance().pullInfoTask();
        Thread.sleep(1500);
        UserManager.getInstance().setCurrentUser(user);
        PullGameVoucher.getInstance().pullInfoTask();
        waitFor(() -> Game.last(91) != null);
        assertArrayEquals(new String[]{"100"}, Game.last(91));
    }

    @Test
    public void pointsCreditedAfterAScanPurchaseAreToldOnTopOfThoseTheUserHad() throws Exception {
        IGameActivity activity = launch();
        UserManager.getInstance().setCurrentUser(null);
        // Registers a new account on the server and stores it as the auto-login user with 300
        // points. Message 30 marks that the login finished.
        AccountHandler.Account account = AccountHandler.register("buyer");
        AutoLoginUtil.INSTANCE.putAutoLoginUser(new AutoLoginUser(account.uid, account.token, LoginType.TYPE_MOBILE_LOGIN, "buyer", System.currentTimeMillis()));
        PayHandler.setPoints(String.valueOf(account.uid), 300);
        Platform.getInstance().getSdk().login(activity);
        waitFor(() -> Game.last(30) != null);
        // Opens the cashier on the already logged-in activity rather than through launchWithUser,
        // so the buyer stays the current user.
        openCashier(activity, "{\"payValue\":600,\"payName\":\"Gems\",\"payDesc\":\"600 gems\"}");
        choose(PayType.TYPE_ALI_SCAN);
        pay();
        advanceUntil(() -> ((ImageView) view(R.id.iv_domestic_qrcode)).getDrawable() != null);
        // Counts the points polls so far, so the wait below only passes once a poll has started
        // after the purchase.
        int polls = SdkServer.all("/v2/api/sdk/pay/query_lilith_points").size();
        PayHandler.markPaid(PayHandler.lastOrderNo());
        cashierResult();
        // the server credits the purchase's 50 points after the poll's first answer
        waitFor(() -> SdkServer.all("/v2/api/sdk/pay/query_lilith_points").size() > polls);
        // Gives the poll's first answer, still 300, time to arrive before the server moves the
        // points to 350. The game must then hear 350, not 300.
        Thread.sleep(300);
        PayHandler.setPoints(String.valueOf(account.uid), 350);
        waitFor(() -> Game.last(91) != null);
        assertArrayEquals(new String[]{"350"}, Game.last(91));
    }

    @Test
    public void aPaidUndeliveredOrderComesBackUntilItIsConsumed() throws Exception {
        // Paying 600 with the virtual channel from 1000 points leaves 400. This channel's result
        // carries a fourth field of 5.
        PayHandler.setPoints(UID, 1000);
        openCashier("{\"payValue\":600,\"payName\":\"Gems\",\"payDesc\":\"600 gems\"}");
        choose(PayType.TYPE_VIRTUAL);
        pay();
        assertArrayEquals(new String[]{"1", "600", "", "5"}, cashierResult());
        waitFor(() -> Game.last(91) != null);
        assertArrayEquals(new String[]{"400"}, Game.last(91));
        ISDKInterface sdk = Platform.getInstance().getSdk();
        // Asks the server for paid orders not yet delivered. The game gets message 92 with the
        // name, order number and value.
        sdk.refreshUnHandledPurchase();
        waitFor(() -> Game.last(92) != null);
        String[] purchase = Game.last(92);
        assertArrayEquals(new String[]{"Gems", PayHandler.lastOrderNo(), "600"}, purchase);
        // Consuming by name and order number marks the order delivered on the server.
        sdk.onConsumeGoods(new String[]{purchase[0]}, new String[]{purchase[1]});
        waitFor(() -> PayHandler.isDelivered(purchase[1]));
        // Clears the messages and notes the request count, so the checks below see only what the
        // second refresh causes.
        Game.messages.clear();
        int requests = SdkServer.requests.size();
        sdk.refreshUnHandledPurchase();
        waitFor(() -> SdkServer.requests.size() > requests);
        Thread.sleep(300);
        waitFor(() -> true);
        // The delivered order is no longer offered, so no message 92 follows.
        assertNull(Game.last(92));
    }

    @Test
    public void storeCountryCodeIsToldToTheGameOrEmpty() throws Exception {
        launch();
        Platform.getInstance().getSdk().getStoreCountryCode();
        // The config's store country is told as-is. Once the field is set to null by reflection,
        // the game is told an empty string instead.
        assertArrayEquals(new String[]{"CN"}, Game.last(66));
        Field storeCountry = ConfigParams.class.getDeclaredField("storeCountry");
        storeCountry.setAccessible(true);
        storeCountry.set(SDKConfig.getConfigParams(), null);
        Platform.getInstance().getSdk().getStoreCountryCode();
        assertArrayEquals(new String[]{""}, Game.last(66));
    }

    @Test
    public void jsonResponseReadsTheV1AndV2Forms() {
        // As used here, an /api/sdk/user body with an error object gives its code and message, and
        // a body without one is read whole as data.
        JsonResponse v1 = JsonResponse.parseData("/api/sdk/user", "{\"error\":{\"code\":5,\"message\":\"bad\"}}");
        assertEquals(5, v1.getErrCode());
        assertEquals("bad", v1.getErrMsg());
        assertEquals(1, JsonResponse.parseData("/api/sdk/user", "{\"uid\":1}").getData().optInt("uid"));
        // /v2/api/... and /api/park/... bodies are read from result (code, msg) and data. A
        // non-zero code fails isSuccess, as a v1 error does.
        JsonResponse v2 = JsonResponse.parseData("/v2/api/sdk/pay/x", "{\"result\":{\"code\":0},\"data\":{\"a\":1}}");
        assertEquals(1, v2.getData().optInt("a"));
        JsonResponse v2Error = JsonResponse.parseData("/api/park/sdk/x", "{\"result\":{\"code\":7,\"msg\":\"no\"}}");
        assertEquals(7, v2Error.getErrCode());
        assertEquals("no", v2Error.getErrMsg());
        assertFalse(v2Error.isSuccess() || v1.isSuccess());
    }
}
