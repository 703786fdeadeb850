/*
 * Drives the domestic cashier through a WeChat payment under Robolectric. A test opens the cashier
 * with a gems order, picks WeChat and presses pay. It then either checks the toast shown when
 * WeChat is missing, or hands a PayResp back through WXPayEntryActivity the way WeChat would. On
 * ERR_OK the pay ends in both the cashier and the game. On cancel or failure the cashier stays
 * open, and the game gets the result only when the cashier is closed.
 */
package com.galnotra.sdk.social;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.lilith_payment_domestic.R;
import com.galvadex.igame.android.cn.wxapi.WXPayEntryActivity;
import com.solravik.igame.PayTestBase;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class WeChatPayTest extends PayTestBase {
    /**
     * Order JSON passed to openCashier; its payValue of 600 comes back as the second field of
     * every expected cashier result.
     */
    private static final String GEMS = "{\"payValue\":600,\"payName\":\"Gems\",\"payDesc\":\"600 gems\"}";

    /** Pays with WeChat in the cashier; answers the PayReq that went to WeChat */
    private Intent payWithWeChat() {
        choose(PayType.TYPE_WECHAT);
        pay();
        Application app = RuntimeEnvironment.getApplication();
        // The request goes to WeChat asynchronously, so the looper runs until a started activity
        // is queued. getNextStartedActivity then removes it, so a second payWithWeChat call waits
        // for a new one.
        advanceUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private static void answer(Intent request, int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        // Echoes the prepay id of the request that was sent, so the answer matches that order.
        resp.prepayId = request.getStringExtra("_wxapi_payreq_prepayid");
        WeChatTest.answer(WXPayEntryActivity.class, resp);
    }

    @Test
    public void withoutWeChatTheUserIsTold() {
        openCashier(GEMS);
        choose(PayType.TYPE_WECHAT);
        pay();
        // Waits for both the re-enabled pay button and a toast, so the assert runs only after the
        // failed attempt has finished.
        advanceUntil(() -> view(R.id.btn_domestic_pay_pay).isEnabled() && ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("未安装微信"));
    }

    @Test
    public void payRespOkEndsThePayInTheCashierAndTheGame() {
        WeChatTest.installWeChat();
        openCashier(GEMS);
        Intent request = payWithWeChat();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        assertTrue(request.getStringExtra("_wxapi_payreq_prepayid").startsWith("wx"));
        answer(request, BaseResp.ErrCode.ERR_OK);
        // A successful answer gives 1, 600, empty, 1. Closing after failures gives 0, 600, empty,
        // 0.
        assertArrayEquals(new String[]{"1", "600", "", "1"}, cashierResult());
    }

    @Test
    public void cancelAndFailureLeaveTheCashierOpenAndTheGameLearnsOnClose() {
        WeChatTest.installWeChat();
        openCashier(GEMS);
        answer(payWithWeChat(), BaseResp.ErrCode.ERR_USER_CANCEL);
        // The pay button must be enabled again before a second WeChat payment can start in the
        // same cashier.
        advanceUntil(() -> view(R.id.btn_domestic_pay_pay).isEnabled());
        answer(payWithWeChat(), BaseResp.ErrCode.ERR_COMM);
        advanceUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // Only the failure's toast is checked. The cancel before it shows no asserted toast.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("-41"));
        assertFalse(cashier.get().isFinishing());
        view(R.id.close).performClick();
        assertArrayEquals(new String[]{"0", "600", "", "0"}, cashierResult());
    }
}
