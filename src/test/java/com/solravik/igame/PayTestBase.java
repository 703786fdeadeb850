/*
 * Opens the cashier the way the game does and gives the pay tests shared steps on it. openCashier
 * sets a fixed user as current, hands the pay extra to the SDK, asks it to pay and builds the
 * activity the SDK started. view, channels, choose and pay then act on that cashier, and
 * cashierResult finishes it and returns what the game was told. The cashier controller and user
 * are per-test fields, and resetPay resets the local server's pay state before each test.
 */
package com.solravik.igame;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;

import androidx.recyclerview.widget.RecyclerView;

import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.domestic.activity.PayActivity;
import com.galnotra.sdk.lilith_payment_domestic.R;
import com.galnotra.sdk.payment.tpp.TppServiceFactory;
import com.solravik.igame.platform.Platform;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import igame.Game;
import sdk.SDKHelper;
import sdkserver.PayHandler;

/**
 * Opens the cashier as the game does.
 */
public abstract class PayTestBase extends AppTestBase {
    /**
     * Both the user's app uid and the server's key for its points.
     */
    protected static final String UID = "1001";
    protected ActivityController<PayActivity> cashier;
    protected User user;

    @Before
    public void resetPay() {
        PayHandler.reset();
        // points differ from the user's, so the poll after a purchase ends at its first answer
        PayHandler.setPoints(UID, 100);
    }

    protected IGameActivity launchWithUser() {
        IGameActivity activity = launch();
        user = new User();
        user.setAppUid(Long.parseLong(UID));
        // The token is derived from the uid, for example "token-1001".
        user.setAppToken("token-" + UID);
        UserManager.getInstance().setCurrentUser(user);
        return activity;
    }

    protected PayActivity openCashier(String extra) {
        return openCashier(launchWithUser(), extra);
    }

    protected PayActivity openCashier(IGameActivity activity, String extra) {
        Bundle bundle = new Bundle();
        bundle.putString("extra", extra);
        // The extra is set before pay so the cashier started by pay gets these values.
        SDKHelper.setExtraData(bundle);
        Platform.getInstance().getSdk().pay(activity, "", "order-context");
        // Robolectric records the started intent without running it, so the test builds the
        // cashier from it and takes it through create, start and resume.
        cashier = Robolectric.buildActivity(PayActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        // The cashier's root becomes visible only once it has loaded, so the helpers below find
        // its views.
        waitFor(() -> view(R.id.pay_root).getVisibility() == View.VISIBLE);
        return cashier.get();
    }

    protected <T extends View> T view(int id) {
        return cashier.get().findViewById(id);
    }

    protected RecyclerView channels() {
        RecyclerView list = view(R.id.rv_pay_channel);
        // Robolectric does no layout pass on its own. Measuring and laying out at 600×1200 creates
        // the rows, so findViewHolderForAdapterPosition and getChildAt can find them.
        list.measure(MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1200, MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 1200);
        return list;
    }

    protected void choose(PayType type) {
        // The list position equals the index in the available pay types. Positions 0 and 1 show at
        // first, and 2 or more need "more". An unavailable type gives -1 and no row.
        int index = TppServiceFactory.getInstance().getAvailablePayTypes().indexOf(type);
        if (index >= 2) {
            view(R.id.tv_domestic_pay_show_more_channel).performClick();
        }
        channels().findViewHolderForAdapterPosition(index).itemView.performClick();
    }

    protected void pay() {
        // Runs pending main-looper work and moves its clock 1 s before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view(R.id.btn_domestic_pay_pay).performClick();
    }

    /** Runs the main looper with its clock moving until the condition holds. */
    protected static void advanceUntil(BooleanSupplier condition) {
        waitFor(() -> {
            // Each try moves the looper clock 100 ms, so timed work in the SDK advances while
            // waitFor repeats.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Ends the cashier as Android does once it finishes; answers what the game was told. */
    protected String[] cashierResult() {
        advanceUntil(() -> cashier.get().isFinishing());
        // Pause, stop and destroy end the activity's lifecycle, after which the game is told
        // message 90.
        cashier.pause().stop().destroy();
        waitFor(() -> Game.last(90) != null);
        return Game.last(90);
    }
}
