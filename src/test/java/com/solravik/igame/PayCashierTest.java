/*
 * Checks the cashier screen the game opens: the price on the pay button, how many channels it
 * lists before and after "more", and how it copes with an extra that lacks fields. It also covers
 * the scan-code channels with their orders on the local server, and what the game is told when the
 * cashier ends. Scan orders complete when a test marks them paid on PayHandler. The game's result
 * is read through cashierResult, which finishes the activity as Android would.
 */
package com.solravik.igame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.lilith_payment_domestic.R;
import com.galnotra.sdk.payment.tpp.TppServiceFactory;

import org.junit.Test;

import igame.Game;
import sdkserver.PayHandler;

public class PayCashierTest extends PayTestBase {
    private static final String GEMS = "{\"payValue\":600,\"payName\":\"Gems\",\"payDesc\":\"600 gems\"}";

    @Test
    public void cashierShowsThePriceAndTwoChannelsThenTheRestAfterMore() {
        openCashier(GEMS);
        // 600 in hundredths prints as ¥6.00 at the end of the button text.
        assertTrue(((TextView) view(R.id.btn_domestic_pay_pay)).getText().toString().endsWith("¥6.00"));
        int available = TppServiceFactory.getInstance().getAvailablePayTypes().size();
        assertTrue(available > 2);
        // Only the first two channels are listed until "more" is tapped; then every available pay
        // type has a row.
        assertEquals(2, channels().getChildCount());
        view(R.id.tv_domestic_pay_show_more_channel).performClick();
        assertEquals(available, channels().getChildCount());
    }

    @Test
    public void malformedExtraStillOpensTheCashierWithTheValuesParsedSoFar() {
        // The extra has no payDesc. The cashier still opens and prices it, while its intent's
        // pay_name extra is empty.
        openCashier("{\"payValue\":600,\"payName\":\"Gems\"}");
        assertTrue(((TextView) view(R.id.btn_domestic_pay_pay)).getText().toString().endsWith("¥6.00"));
        assertEquals("", cashier.getIntent().getStringExtra("pay_name"));
    }

    @Test
    public void paidScanOrderEndsThePayAndThePointsAreUpdated() {
        openCashier(GEMS);
        choose(PayType.TYPE_ALI_SCAN);
        pay();
        // The QR image is set only once the server has answered with an order, so lastOrderNo
        // below names it.
        advanceUntil(() -> ((ImageView) view(R.id.iv_domestic_qrcode)).getDrawable() != null);
        PayHandler.markPaid(PayHandler.lastOrderNo());
        // Once marked paid, the scan order ends the cashier with success "1" and a fourth field of
        // 3.
        assertArrayEquals(new String[]{"1", "600", "", "3"}, cashierResult());
        // the purchase starts the poll of the points, which finds the server's 100
        waitFor(() -> Game.last(91) != null);
        assertArrayEquals(new String[]{"100"}, Game.last(91));
        // The poll also writes the 100 points into the current user's info.
        assertEquals(100, user.userInfo.getRestPoint());
    }

    @Test
    public void expiredUnpaidScanCodeIsReplacedByANewOrder() {
        // A short time-to-live makes the first code expire while the test steps the looper.
        PayHandler.scanTtlMs = 3000;
        openCashier(GEMS);
        choose(PayType.TYPE_WECHAT_SCAN);
        pay();
        advanceUntil(() -> PayHandler.lastOrderNo() != null);
        String first = PayHandler.lastOrderNo();
        // A second order on the server means the expired code was replaced. The cashier stays open
        // through it.
        advanceUntil(() -> PayHandler.orderCount() == 2);
        assertNotEquals(first, PayHandler.lastOrderNo());
        assertTrue(!cashier.get().isFinishing());
    }

    @Test
    public void closingTheCashierTellsTheGameThePayFailed() {
        openCashier(GEMS);
        view(R.id.close).performClick();
        // Closing without paying reports "0", the value 600 and a fourth field of 0.
        assertArrayEquals(new String[]{"0", "600", "", "0"}, cashierResult());
    }

    @Test
    public void theLastPayTypeUsedIsChosenWhenTheCashierOpensAgain() {
        openCashier(GEMS);
        // Pays with the second listed channel. The close and cashierResult end that cashier, so
        // the next open is a fresh activity.
        channels().findViewHolderForAdapterPosition(1).itemView.performClick();
        pay();
        view(R.id.close).performClick();
        cashierResult();
        openCashier(GEMS);
        ImageView second = channels().getChildAt(1).findViewById(R.id.rb_domestic_pay_status);
        // The second row shows the pressed drawable, marking the channel used last as chosen.
        assertEquals(R.drawable.lilith_sdk_domestic_payactivity_press, shadowOf(second.getDrawable()).getCreatedFromResId());
    }
}
