/*
 * Drives the cashier's Alipay channel against the local SDK server, with Robolectric shadows
 * playing the Alipay app's PayTask and OpenAuthTask. A test installs or leaves out the Alipay
 * package, sets the map the pay shadow answers, opens the cashier through PayTestBase and taps
 * pay. It then checks the toast, the order string the SDK built and the result the game was told.
 * The shadows keep their state in static fields, so resetAlipay clears it before each test. The
 * agreement test holds the SDK's callback only weakly, to show the SDK keeps it reachable itself.
 */
package com.solravik.igame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.alipay.sdk.app.OpenAuthTask;
import com.alipay.sdk.app.PayTask;
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;
import com.galnotra.sdk.base.strategy.pay.ali.PayResult;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.lilith_payment_domestic.R;
import com.galnotra.sdk.payment.PaymentPluginManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import igame.Game;
import sdkserver.PayHandler;

public class PayAlipayTest extends PayTestBase {
    /**
     * payValue is in hundredths: 600 shows as ¥6.00 on the pay button and comes back as "600" in
     * the game's result.
     */
    private static final String GEMS = "{\"payValue\":600,\"payName\":\"Gems\",\"payDesc\":\"600 gems\"}";

    /** Plays the Alipay app for the served PayTask: answers the result map a test sets. */
    @Implements(PayTask.class)
    public static class AlipayPay {
        /**
         * Null until a test sets it. It is volatile, so a write on the test thread is seen by
         * whichever thread calls payV2.
         */
        static volatile Map<String, String> answer;
        /**
         * Records the order string the SDK handed to Alipay. It stays null when no pay reached
         * Alipay, which the sign-failure test checks.
         */
        static volatile String order;

        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean showLoading) {
            order = orderInfo;
            return answer;
        }
    }

    /** Plays the Alipay app's agreement page for the served OpenAuthTask: holds the callback weakly until a test answers. */
    @Implements(OpenAuthTask.class)
    public static class AlipayAuth {
        /**
         * Weak, so after System.gc() get() gives the callback back only if the SDK still holds it.
         */
        static volatile WeakReference<OpenAuthTask.Callback> callback;

        @Implementation
        protected void execute(String scheme, OpenAuthTask.BizType bizType, Map<String, String> params,
                               OpenAuthTask.Callback cb, boolean showLoading) {
            // Each call replaces the stored callback, so a test answers the latest signContract.
            callback = new WeakReference<>(cb);
        }
    }

    @Before
    public void resetAlipay() {
        // Static fields outlive a test in the same JVM, so without this reset one test's answer
        // would leak into the next.
        AlipayPay.answer = null;
        AlipayPay.order = null;
    }

    private static void installAlipay() {
        // A bare PackageInfo with the Alipay package name is enough for the package manager to
        // list the app; without it the cashier toasts that Alipay is not installed.
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
    }

    /**
     * Only resultStatus varies. The result JSON carries code 10000 and sign s1, which PayResult
     * reads in the last test.
     */
    private static Map<String, String> alipayAnswer(String status) {
        Map<String, String> answer = new HashMap<>();
        answer.put("resultStatus", status);
        answer.put("memo", "");
        answer.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\"},\"sign\":\"s1\"}");
        return answer;
    }

    private void payAndWaitForTheAnswer() {
        pay();
        // Steps the main looper 100 ms at a time until the pay button is enabled again, which
        // these tests take as the answer having been handled.
        advanceUntil(() -> view(R.id.btn_domestic_pay_pay).isEnabled());
    }

    @Test
    @Config(shadows = AlipayPay.class)
    public void alipaySuccessReachesTheCashierAndTheGame() {
        installAlipay();
        AlipayPay.answer = alipayAnswer("9000");
        openCashier(GEMS);
        pay();
        // No wait is needed after pay(), because cashierResult advances the looper until the
        // cashier finishes. A success reads "1", the value 600 and a fourth field of 3.
        assertArrayEquals(new String[]{"1", "600", "", "3"}, cashierResult());
        // The order carries the price and a sign parameter, so the SDK built it from the server's
        // sign answer before calling Alipay.
        assertTrue(AlipayPay.order.contains("total_fee=600") && AlipayPay.order.contains("&sign="));
        waitFor(() -> Game.last(91) != null);
    }

    @Test
    @Config(shadows = AlipayPay.class)
    public void alipayCancelAndFailureLeaveTheCashierOpenAndTheGameLearnsOnClose() {
        installAlipay();
        openCashier(GEMS);
        AlipayPay.answer = alipayAnswer("6001");
        // 6001 (cancel) shows no toast, while 4000 (failure) toasts a message holding -41. In both
        // cases the cashier stays open.
        payAndWaitForTheAnswer();
        assertNull(ShadowToast.getLatestToast());
        AlipayPay.answer = alipayAnswer("4000");
        payAndWaitForTheAnswer();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("-41"));
        assertFalse(cashier.get().isFinishing());
        view(R.id.close).performClick();
        // Closing after those answers still reports failure: "0" and a fourth field of 0.
        assertArrayEquals(new String[]{"0", "600", "", "0"}, cashierResult());
    }

    @Test
    @Config(shadows = AlipayPay.class)
    public void signAnswerWithNoDataOrAnUnknownApplyTypeEndsThePayAsFailed() {
        installAlipay();
        openCashier(GEMS);
        // The server's sign answer comes back without data. Then, with forcedApplyType, it carries
        // an apply type the SDK does not know. Each toasts 10032101.
        PayHandler.signWithoutData = true;
        payAndWaitForTheAnswer();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("10032101"));
        PayHandler.signWithoutData = false;
        PayHandler.forcedApplyType = "unknown";
        // Clears the earlier toast so the second check can only pass on a new one.
        ShadowToast.reset();
        payAndWaitForTheAnswer();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("10032101"));
        // Neither failure got as far as Alipay, so payV2 never recorded an order.
        assertNull(AlipayPay.order);
    }

    @Test
    public void theServedSdkRunsInTheCashierAndItsFailureIsToldToTheUserAndTheGame() {
        installAlipay();
        openCashier(GEMS);
        // the SDK refuses a pay within 3 s of elapsed time (5000); Robolectric's clock starts near 0
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        payAndWaitForTheAnswer();
        // Alipay's 4000 (failure), as the served SDK answers here
        assertEquals("支付失败（-41）", ShadowToast.getTextOfLatestToast());
        view(R.id.close).performClick();
        assertArrayEquals(new String[]{"0", "600", "", "0"}, cashierResult());
    }

    @Test
    public void withoutAlipayTheUserIsToldItIsNotInstalled() {
        openCashier(GEMS);
        payAndWaitForTheAnswer();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("未安装支付宝"));
    }

    @Test
    @Config(shadows = AlipayAuth.class)
    public void agreementSigningAnswersItsListenerAfterAGarbageCollection() {
        IGameActivity activity = launchWithUser();
        List<String> results = new ArrayList<>();
        // Collects outcomes in order: "signed" on success, "failed <code>" on failure.
        BasePayStrategy.SignContractListener listener = new BasePayStrategy.SignContractListener() {
            @Override
            public void onSignContractSuccess() {
                results.add("signed");
            }

            @Override
            public void onSignContractFailed(int errCode) {
                results.add("failed " + errCode);
            }
        };
        BasePayStrategy strategy = PaymentPluginManager.Companion.getInstance()
                .createStrategy(activity, PayType.TYPE_ALI_SIGN_CONTRACT, null);
        // A 10000 code in the agreement response, together with status 9000, is what makes the
        // first answer count as signed.
        Bundle signed = new Bundle();
        signed.putString("alipay_user_agreement_page_sign_response", "{\"code\":\"10000\"}");
        strategy.signContract(activity, "agreement", listener);
        // Collects between the request and the answer. The shadow's weak reference then survives
        // only if the SDK holds the callback.
        System.gc();
        AlipayAuth.callback.get().onResult(9000, "", signed);
        strategy.signContract(activity, "agreement", listener);
        System.gc();
        // A 4001 answer with no bundle reaches the listener as "failed 4001".
        AlipayAuth.callback.get().onResult(4001, "", null);
        assertEquals(List.of("signed", "failed 4001"), results);
        // Using strategy after the answers keeps it strongly reachable through both collections.
        assertNotNull(strategy);
    }

    @Test
    public void payResultReadsAlipaysResultMap() {
        // PayResult takes resultStatus and memo straight from the map, and code and sign from the
        // result JSON.
        PayResult result = new PayResult(alipayAnswer("9000"));
        assertEquals("9000", result.getResultStatus());
        assertEquals("10000", result.getCode());
        assertEquals("s1", result.getSign());
        assertEquals("", result.getMemo());
    }
}
