package com.galnotra.sdk.base.strategy.pay;

import android.app.Activity;
import android.view.View;

import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.payment.PaymentPluginManager;

import java.util.Map;

/**
 * One pay channel: it signs and pays an order through its channel and reports the end of the pay
 * to its {@link PayListener}.
 */
public abstract class BasePayStrategy {
    protected PayType mType;
    private final Activity mActivity;
    private final PayListener mListener;

    protected BasePayStrategy(Activity activity, PayType type, PayListener listener) {
        mActivity = activity;
        mType = type;
        mListener = listener;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public PayType getType() {
        return mType;
    }

    public boolean isPayValid(PayType type) {
        return PaymentPluginManager.Companion.getInstance().isPayValid(type);
    }

    /**
     * @param signMap the user's and the order's keys for the pay sign request
     * @param dataMap data for the channel's notification, such as notify_area
     * @param payInfo the goods: pay_value, pay_name, pay_desc, open_goods_id...
     */
    public void startPay(Map<String, String> signMap, Map<String, String> dataMap, Map<String, String> payInfo) {
        doPay(signMap, dataMap, payInfo);
    }

    protected abstract View getPayButton();

    protected abstract void doPay(Map<String, String> signMap, Map<String, String> dataMap, Map<String, String> payInfo);

    protected void notifyPayFinish(boolean isSuccess, int errCode, Map<String, String> payInfo) {
        if (mListener != null) {
            mListener.onPayFinish(isSuccess, errCode, payInfo);
        }
    }

    /**
     * Signs the channel's deduct agreement; a channel without one fails at once.
     */
    public void signContract(Activity activity, String signParams, SignContractListener listener) {
        if (listener != null) {
            listener.onSignContractFailed(-1);
        }
    }

    public interface PayListener {
        void onPayFinish(boolean isSuccess, int errCode, Map<String, String> payInfo);
    }

    public interface SignContractListener {
        void onSignContractSuccess();

        void onSignContractFailed(int errCode);
    }
}
