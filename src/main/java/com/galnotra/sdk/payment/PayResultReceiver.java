package com.galnotra.sdk.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.base.observer.ObserverCmd;
import com.galnotra.sdk.base.pullinfo.PullGameVoucher;
import com.galnotra.sdk.common.constant.Constants;

/**
 * Receives the SDK's result broadcasts (type 5: the cashier's pay result; type 11: the user's new
 * points after a purchase) and hands them to the SDK's observers. A successful pay starts the
 * poll of the user's points.
 */
public class PayResultReceiver extends BroadcastReceiver {
    private static final int TYPE_PAY_RESULT = 5;
    private static final int TYPE_POINTS_CHANGED = 11;
    private static Context sRegisteredContext;

    /**
     * Registers the receiver once in the application.
     */
    public static synchronized void register(Context context) {
        Context appContext = context.getApplicationContext();
        if (sRegisteredContext == appContext) {
            return;
        }
        sRegisteredContext = appContext;
        IntentFilter filter = new IntentFilter(Constants.BroadcastConstants.getRequiredAction(appContext));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(new PayResultReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(new PayResultReceiver(), filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int type = intent.getIntExtra("type", -1);
        if (type == TYPE_PAY_RESULT) {
            boolean success = intent.getBooleanExtra("success", false);
            Observables.getInternal().notifyCmd(ObserverCmd.PAY_FINISH, success,
                    intent.getIntExtra("price", 0), intent.getStringExtra("item_id"), intent.getIntExtra("pay_type", 0));
            if (success) {
                PullGameVoucher.getInstance().pullInfoTask();
            }
        } else if (type == TYPE_POINTS_CHANGED) {
            Observables.getInternal().notifyCmd(ObserverCmd.POINTS_CHANGED, intent.getIntExtra("price", 0));
        }
    }
}
