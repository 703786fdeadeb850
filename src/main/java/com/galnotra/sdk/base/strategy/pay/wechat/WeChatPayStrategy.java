/*
 * Pays an order through WeChat in two round trips. doPay builds a sign request from the order
 * maps, keeps a copy of it, registers a one-shot observer on SDKRuntime and sends the request. The
 * server's pay_params become a PayReq for WeChat. Before that request is sent, a second one-shot
 * observer is registered on Observables; it waits for the PayResp that BaseWXPayEntryActivity
 * relays. Every end of the pay goes through notifyPayFinish. It posts a failure toast to the main
 * thread and calls the listener with the kept request copy.
 */
package com.galnotra.sdk.base.strategy.pay.wechat;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Toast;

import com.galnotra.sdk.R;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.handler.HandlerFactory;
import com.galnotra.sdk.base.handler.PaySignHandler;
import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.observer.ObserverCmd;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.base.observer.PaySignObserver;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.CommonToast;
import com.galnotra.sdk.domestic.strategy.pay.BaseDomesticPayStrategy;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * WeChat Pay: the SDK server signs the order and gives WeChat's pay parameters, the PayReq goes
 * to WeChat, and WeChat's PayResp (through {@link BaseWXPayEntryActivity}) ends the pay.
 */
public class WeChatPayStrategy extends BaseDomesticPayStrategy {
    private static final String TAG = "WeChatPayStrategy";
    /**
     * A copy of the sign request, passed as payInfo with every result. putAll only adds keys, so
     * keys from an earlier doPay remain unless the new request overwrites them.
     */
    private final Map<String, String> mLocalPayInfo = new HashMap<>();

    private final BaseObserver mPayRespObserver = new BaseObserver() {
        @Override
        public void onUpdate(int cmd, Object[] params) {
            // Other commands and malformed params leave the observer registered, so it keeps
            // waiting for a real PayResp.
            if (cmd != ObserverCmd.WECHAT_PAY_RESP || params == null || params.length == 0 || !(params[0] instanceof PayResp)) {
                return;
            }
            // The observer removes itself before reporting, so a second response does not produce
            // a second result.
            Observables.getInternal().deleteObserver(this);
            PayResp resp = (PayResp) params[0];
            LLog.d(TAG, "PayResp errCode = " + resp.errCode + ", msg = " + resp.errStr);
            // ERR_OK ends the pay as a success with code 0, and a user cancel ends it with -40.
            // Any other code is logged as a third-party error and ends the pay with -41.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    notifyPayFinish(true, 0, mLocalPayInfo);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    notifyPayFinish(false, -40, mLocalPayInfo);
                    break;
                default:
                    LLog.reportThirdErrorLog("pay_wechat", String.valueOf(resp.errCode), resp.errStr);
                    notifyPayFinish(false, -41, mLocalPayInfo);
                    break;
            }
        }
    };

    private final PaySignObserver mPaySignObserver = new PaySignObserver() {
        @Override
        protected void onSuccess(Map<String, String> params, Bundle bundle, JSONObject jsonData) {
            // Both branches deregister first, so only the first sign answer is acted on.
            SDKRuntime.getInstance().deleteObserver(this);
            try {
                // pay_params is a JSON string nested inside the data, so it is parsed a second
                // time. A missing key or bad JSON ends the pay with 10032101.
                sendPayReq(new JSONObject(jsonData.getString("pay_params")));
            } catch (Exception e) {
                LLog.w(TAG, "bad pay params", e);
                notifyPayFinish(false, 10032101, mLocalPayInfo);
            }
        }

        @Override
        protected void onFail(Map<String, String> params, Bundle bundle, int errorCode) {
            // The sign request's error code reaches the listener unchanged.
            SDKRuntime.getInstance().deleteObserver(this);
            notifyPayFinish(false, errorCode, mLocalPayInfo);
        }
    };

    protected WeChatPayStrategy(Activity activity, PayType type, PayListener listener) {
        super(activity, type, listener);
    }

    @Override
    protected View getPayButton() {
        if (getActivity() == null) {
            return null;
        }
        RadioButton button = new RadioButton(getActivity());
        button.setText(R.string.lilith_sdk_domestic_wechat_login_name);
        button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    @Override
    protected void doPay(Map<String, String> signMap, Map<String, String> dataMap, Map<String, String> payInfo) {
        // signMap goes in first, so any goods or fixed field added below with the same key
        // replaces its value.
        Map<String, String> requestMap = new LinkedHashMap<>();
        if (signMap != null) {
            requestMap.putAll(signMap);
        }
        if (payInfo != null) {
            String value = payInfo.get("pay_value");
            requestMap.put("subject", payInfo.get("pay_name"));
            requestMap.put("body", payInfo.get("pay_desc"));
            // Both total_fee and unit_price carry pay_value. For example, a pay_value of "600" is
            // sent as both.
            requestMap.put("total_fee", value);
            requestMap.put("unit_price", value);
            // open_goods_id is sent only when it is non-empty. call_id and call_pay_type are put
            // even when they are null.
            if (!TextUtils.isEmpty(payInfo.get("open_goods_id"))) {
                requestMap.put("open_goods_id", payInfo.get("open_goods_id"));
            }
            requestMap.put("call_id", payInfo.get("call_id"));
            requestMap.put("call_pay_type", payInfo.get("call_pay_type"));
        }
        // notify_area is the only entry taken from dataMap.
        if (dataMap != null && dataMap.containsKey("notify_area")) {
            requestMap.put("notify_area", dataMap.get("notify_area"));
        }
        // These fixed fields are put last, so they override the same keys from signMap.
        requestMap.put("env_id", String.valueOf(SDKRuntime.getInstance().getParkWayEnvId()));
        requestMap.put("trade_type", "APP");
        requestMap.put("currency", "CNY");
        mLocalPayInfo.putAll(requestMap);
        // The observer is registered before the request is sent, so an early answer is not missed.
        SDKRuntime.getInstance().addObserver(mPaySignObserver, 3);
        HandlerFactory.get(PaySignHandler.class).sendPaySignRequest(requestMap, null);
    }

    /**
     * WeChat's app pay parameters as the server gives them: appid, partnerid, prepayid, noncestr,
     * timestamp, package and sign.
     */
    private void sendPayReq(JSONObject payParams) {
        // The configured app id also stands in for appid when the server's params omit it. Every
        // other missing key becomes an empty string through optString.
        String appId = SDKConfig.INSTANCE.getConfigParams().getWechatAppId();
        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), appId);
        api.registerApp(appId);
        PayReq req = new PayReq();
        req.appId = payParams.optString("appid", appId);
        req.partnerId = payParams.optString("partnerid");
        req.prepayId = payParams.optString("prepayid");
        req.nonceStr = payParams.optString("noncestr");
        req.timeStamp = payParams.optString("timestamp");
        req.packageValue = payParams.optString("package");
        req.sign = payParams.optString("sign");
        // Removing the observer before adding it keeps repeated pays from registering it twice.
        Observables.getInternal().deleteObserverByClass(mPayRespObserver);
        Observables.getInternal().addObserver(mPayRespObserver, 0);
        // When sendReq returns false, no response will arrive. The observer is therefore removed
        // and the pay ends at once with -41.
        if (!api.sendReq(req)) {
            Observables.getInternal().deleteObserver(mPayRespObserver);
            notifyPayFinish(false, -41, mLocalPayInfo);
        }
    }

    @Override
    protected void notifyPayFinish(boolean isSuccess, int errCode, Map<String, String> payInfo) {
        // Observer callbacks may run off the main thread, so the toast is posted to the main
        // looper.
        new Handler(Looper.getMainLooper()).post(() -> {
            Activity activity = getActivity();
            // A success, or an activity that is already gone, shows no toast.
            if (activity == null || isSuccess) {
                return;
            }
            String name = activity.getString(R.string.lilith_sdk_domestic_wechat_login_name);
            // A missing WeChat app gets the not-installed text, with the channel name filled in
            // twice. -41 gets the generic text with the code appended, for example "...-41". -40
            // and server codes show nothing.
            if (errCode == ERR_APP_NOT_INSTALLED) {
                CommonToast.makeCommonText(activity, activity.getString(R.string.lilith_sdk_domestic_err_third_party_pay_not_installed, name, name), Toast.LENGTH_SHORT).show();
            } else if (errCode == -41) {
                CommonToast.makeCommonText(activity, activity.getString(R.string.lilith_sdk_domestic_err_third_party_pay) + errCode, Toast.LENGTH_SHORT).show();
            }
        });
        // The listener is called on the caller's thread without waiting for the posted toast.
        super.notifyPayFinish(isSuccess, errCode, payInfo);
    }
}
