/*
 * Runs an Alipay payment for this pay strategy. doPay builds an ordered request from the sign,
 * data and pay-info maps, copies it into mLocalPayInfo, registers mPaySignObserver and sends the
 * sign request. The observer reads the server's apply_type and then starts the Alipay SDK payment
 * on a short-task executor, reports success without paying, or reports failure. payV2 turns the
 * SDK result into a PayResult and maps its status to an error code. Every outcome goes through
 * notifyPayFinish, which posts toasts to the main thread and dispatches to the base class;
 * signContract separately runs an agreement-signing flow that reports only to its own listener.
 */
package com.galnotra.sdk.base.strategy.pay.ali;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Toast;

import com.alipay.sdk.app.OpenAuthTask;
import com.alipay.sdk.app.PayTask;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.handler.HandlerFactory;
import com.galnotra.sdk.base.handler.PaySignHandler;
import com.galnotra.sdk.base.observer.PaySignObserver;
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.CommonToast;
import com.galnotra.sdk.domestic.strategy.pay.BaseDomesticPayStrategy;
import com.galnotra.sdk.plugin_pay.pay_ali.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class AliPayStrategy extends BaseDomesticPayStrategy {
    private static final String TAG = "AliPayStrategy";
    /**
     * Filled by doPay with the request fields and passed to every notifyPayFinish. It is never
     * cleared here, so keys from an earlier order stay unless the next request writes the same
     * key.
     */
    private final Map<String, String> mLocalPayInfo = new HashMap<>();
    // Kept by the strategy so that the agreement callback lives until Alipay answers.
    private OpenAuthTask.Callback mSignContractCallback;

    /**
     * Handles the sign response. It removes itself from SDKRuntime on both success and failure, so
     * each registration in doPay is handled once.
     */
    final private PaySignObserver mPaySignObserver = new PaySignObserver() {
        @Override
        protected void onSuccess(Map<String, String> params, Bundle bundle, JSONObject jsonData) {
            SDKRuntime.getInstance().deleteObserver(this);
            if (jsonData != null) {
                try {
                    // getString throws if pay_params is absent, and the catch below turns that
                    // into 10032101. The value is itself a JSON string, so it is parsed a second
                    // time.
                    String payParamString = jsonData.getString("pay_params");
                    JSONObject payParam = new JSONObject(payParamString);
                    String applyType = payParam.optString("apply_type");
                    LLog.d(TAG, "apply onSuccess: " + payParam);
                    // Maps apply_type to 0 to 3. Any other value, including the empty string
                    // optString gives for a missing key, leaves -1 and ends in 10032101. For
                    // example, "agreement_pay_already" gives 2, which reports success without
                    // opening the SDK.
                    int pt = -1;
                    switch (applyType) {
                        case "normal":
                            pt = 0;
                            break;
                        case "agreement_sign":
                            pt = 1;
                            break;
                        case "agreement_pay_already":
                            pt = 2;
                            break;
                        case "downgrade":
                            pt = 3;
                            break;
                        default:
                    }
                    if (pt == 0 || pt == 1) {
                        doDefaultPay(getPayParams(payParam));
                    } else if (pt == 2) {
                        notifyPayFinish(true, 0, mLocalPayInfo);
                    } else if (pt == 3) {
                        // For "downgrade", a toast says contract signing failed, and then the same
                        // order is paid the normal way.
                        CommonToast.makeCommonText(getActivity(), getActivity().getString(R.string.lilith_sdk_ali_sign_contract_fail), Toast.LENGTH_SHORT).showAtCenter();
                        doDefaultPay(getPayParams(payParam));
                    } else {
                        notifyPayFinish(false, 10032101, mLocalPayInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyPayFinish(false, 10032101, mLocalPayInfo);
                }
            } else {
                notifyPayFinish(false, 10032101, mLocalPayInfo);
            }
        }

        @Override
        protected void onFail(Map<String, String> params, Bundle bundle, int errorCode) {
            notifyPayFinish(false, errorCode, mLocalPayInfo);
            SDKRuntime.getInstance().deleteObserver(this);
        }
    };

    protected AliPayStrategy(Activity activity, PayType type, PayListener listener) {
        super(activity, type, listener);
    }

    /**
     * 获取支付参数
     */
    private String getPayParams(JSONObject jsonObject) {
        // Returns the "order" field, or "" when it is absent; doDefaultPay turns an empty order
        // into 10032102.
        String payParamsStr = "";
        try {
            payParamsStr = jsonObject.optString("order");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return payParamsStr;
    }

    private void doDefaultPay(String orderInfo) {
        if (TextUtils.isEmpty(orderInfo)) {
            notifyPayFinish(false, 10032102, mLocalPayInfo);
            return;
        }
        // payV2 blocks on the SDK call, so it runs off the calling thread. Its results therefore
        // reach notifyPayFinish from a worker thread, which is why that method posts its UI work
        // to the main looper.
        SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(() -> payV2(orderInfo));
    }

    private void payV2(String orderInfo) {
        try {
            PayTask aliPay = new PayTask(getActivity());
            Map<String, String> result = aliPay.payV2(orderInfo, true);
            PayResult payResult = new PayResult(result);

            LLog.d(TAG, "payV2 result " + payResult);
            // parseInt throws if resultStatus is null or not numeric, for example when the SDK map
            // lacks the key. The catch below then reports 10032101.
            int resultStatus = Integer.parseInt(payResult.getResultStatus());

            if (9000 == resultStatus) {
                String code = payResult.getCode();
                String sign = payResult.getSign();
                LLog.d(TAG, "doDefaultPay v2: success " + code + ", sign = " + sign);
                // Success needs both code "10000" inside alipay_trade_app_pay_response and a
                // non-empty top-level sign. If the response object was missing, code is null,
                // parseInt on the next branch throws, and 10032101 is reported.
                if (String.valueOf(10000).equals(code) && !TextUtils.isEmpty(sign)) {
                    notifyPayFinish(true, 0, mLocalPayInfo);
                } else {
                    notifyPayFinish(false, Integer.parseInt(code), mLocalPayInfo);
                }
            } else {
                handleFailResult(resultStatus, payResult.getResult());
            }
        } catch (Exception e) {
            LLog.re(TAG, "payV2 exception:", e);
            // 其他
            notifyPayFinish(false, 10032101, mLocalPayInfo);
        }
    }

    /**
     * Every status except 6001 is sent to the third-party error log with the raw result string.
     * Mapping: 8000 to -42, 4000 to -41, 5000 stays 5000, 6001 to -40, 6002 to -2, and any other
     * status passes through unchanged, so 6004 stays 6004.
     */
    private void handleFailResult(int resultStatus, String payInfo) {
        if (resultStatus != 6001) {
            LLog.reportThirdErrorLog("pay_ali", String.valueOf(resultStatus), payInfo);
        }
        // 失败后直接映射
        switch (resultStatus) {
            case 8000:// 正在处理中
                LLog.re(mType != null ? mType.name() : TAG, "Pay failed, errCode = " + resultStatus);
                notifyPayFinish(false, -42, mLocalPayInfo);
                break;
            case 4000:// 失败
                LLog.re(mType != null ? mType.name() : TAG, "Pay failed, errCode = " + resultStatus);
                notifyPayFinish(false, -41, mLocalPayInfo);
                break;
            case 5000:// 重复请求
                LLog.re(mType != null ? mType.name() : TAG, "Pay failed, errCode = " + resultStatus);
                notifyPayFinish(false, 5000, mLocalPayInfo);
                break;
            case 6001:// 取消
                notifyPayFinish(false, -40, mLocalPayInfo);
                break;
            case 6002:// 网络连接错误
                LLog.re(mType != null ? mType.name() : TAG, "Pay failed, errCode = " + resultStatus);
                notifyPayFinish(false, -2, mLocalPayInfo);
                break;
            default:
                LLog.re(mType != null ? mType.name() : TAG, "Pay failed, errCode = " + resultStatus);
                notifyPayFinish(false, resultStatus, mLocalPayInfo);
                break;
        }
    }

    @Override
    protected View getPayButton() {
        // Without an activity no button can be built, so the caller gets null.
        if (getActivity() == null) {
            return null;
        }
        RadioButton button = new RadioButton(getActivity());
        button.setId(R.id.lilith_sdk_domestic_radio_pay_ali);
        button.setButtonDrawable(R.drawable.lilith_sdk_domestic_ali_pay);
        button.setText("");
        button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    @Override
    protected void doPay(Map<String, String> signMap, Map<String, String> dataMap, Map<String, String> payInfo) {
        // LinkedHashMap keeps the order in which fields are added. signMap entries go in first,
        // and later puts replace any of its keys with the same name.
        Map<String, String> requestMap = new LinkedHashMap<>();
        String prifix = "";
        // When the strategy's pay type is 101, the caller's signMap is changed so pay_type becomes
        // "3", and the body gets an "ali_" prefix. For example, pay_desc "Gems" is sent as
        // "ali_Gems".
        if (getType().getPayType() == 101) {
            if (signMap != null) {
                signMap.put("pay_type", String.valueOf(3));
            }
            prifix = "ali_";
        }
        if (signMap != null) {
            requestMap.putAll(signMap);
        }
        if (payInfo != null) {
            String value = payInfo.get("pay_value");
            // The agreement flag is decided from getType(), not from signMap's pay_type. So the
            // 101 case above never adds is_agreement_sign.
            addALiSignContractParam(requestMap, value, payInfo.get("max_agreement_price"));
            requestMap.put("subject", payInfo.get("pay_name"));// 商品标题
            requestMap.put("body", prifix + payInfo.get("pay_desc"));// 描述
            requestMap.put("total_fee", value);// 总费用
            requestMap.put("unit_price", value);// 单价
            if (!TextUtils.isEmpty(payInfo.get("open_goods_id"))) {
                requestMap.put("open_goods_id", payInfo.get("open_goods_id"));// 开服商品id
            }
            requestMap.put("call_id", payInfo.get("call_id"));
            requestMap.put("call_pay_type", payInfo.get("call_pay_type"));
        }
        // 通知渠道使用
        if (dataMap.containsKey("notify_area")) {
            requestMap.put("notify_area", dataMap.get("notify_area"));
        }
        requestMap.put("env_id", SDKRuntime.getInstance().getParkWayEnvId());//加上发布环境id
        requestMap.put("trade_type", "APP");// 交易类型
        requestMap.put("currency", "CNY");// 支付货币类型
        // The copy is taken before the request is sent, so every later result reports the same
        // fields that were requested.
        mLocalPayInfo.putAll(requestMap);
        // The observer is registered before the request goes out, so a quick response still finds
        // it.
        SDKRuntime.getInstance().addObserver(mPaySignObserver, 3);
        HandlerFactory.get(PaySignHandler.class).sendPaySignRequest(requestMap, null);
    }

    private void addALiSignContractParam(Map<String, String> requestMap, String value, String agreementPrice) {
        if (getType().getPayType() == 3 && requestMap != null && isPayValid(PayType.TYPE_ALI_SIGN_CONTRACT)) {
            try {
                // Flags agreement payment when the amount is at or below max_agreement_price. For
                // example, value "6" and limit "30" give 6 ≤ 30, so is_agreement_sign is "1". A
                // null or non-numeric limit throws, the catch swallows it, and the flag is left
                // out.
                if (value != null && Float.parseFloat(value) <= Float.parseFloat(agreementPrice)) {
                    requestMap.put("is_agreement_sign", String.valueOf(1));// 是否是协议支付 0/1
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void notifyPayFinish(boolean isSuccess, int errCode, Map<String, String> payInfo) {
        // Only the UI side effects are posted; super.notifyPayFinish below runs at once on the
        // current thread, before this Runnable. Success, or a missing activity at run time, shows
        // nothing.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null || isSuccess) {
                    return;
                }
                String aliName = activity.getString(R.string.lilith_sdk_ali_name);
                switch (errCode) {
                    case ERR_APP_NOT_INSTALLED:// 本地未安装对应的客户端进行提示
                        // The not-installed message is formatted with the Alipay name twice.
                        CommonToast.makeCommonText(activity, activity.getString(R.string.lilith_sdk_domestic_err_third_party_pay_not_installed, aliName, aliName), Toast.LENGTH_SHORT).show();
                        break;
                    case -1:
                    case -42:
                    case -41:// 提示支付失败
                        // The error code is appended to the message text, for example the generic
                        // failure string followed by -41.
                        CommonToast.makeCommonText(activity, activity.getString(R.string.lilith_sdk_domestic_err_third_party_pay) + errCode, Toast.LENGTH_SHORT).show();
                        LLog.reportTraceLog("pay_error", "pay", "errcode=" + errCode);
                        break;
                    case -40:// 取消
                        LLog.reportTraceLog("pay_user_cancel", "pay", "");
                        break;
                    default:
                        break;
                }
            }
        });
        // dispatch
        super.notifyPayFinish(isSuccess, errCode, payInfo);
    }

    @Override
    public void signContract(Activity activity, String signParams, final SignContractListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("sign_params", signParams);
        OpenAuthTask openAuthTask = new OpenAuthTask(activity);
        // The callback only answers the listener; it does not call notifyPayFinish. Only
        // resultCode 9000 with a response whose code is 10000 counts as success.
        openAuthTask.execute(activity.getPackageName(), OpenAuthTask.BizType.Deduct, params, mSignContractCallback = (resultCode, s, bundle) -> {
            LLog.reportTraceDebugLog(TAG, "signContract, resultCode = " + resultCode);
            switch (resultCode) {
                case 9000:
                    //  成功
                    int code = 0;
                    // If the bundle lacks this key or holds bad JSON, the parse fails, code stays
                    // 0, and the listener gets onSignContractFailed(0).
                    String resultParamString = bundle.getString("alipay_user_agreement_page_sign_response");
                    try {
                        JSONObject resultParam = new JSONObject(resultParamString);
                        code = resultParam.optInt("code");
                    } catch (Exception e) {
                        LLog.re(TAG, "OpenAuthTask.OK exception : " + e);
                    }
                    if (code == 10000) {
                        listener.onSignContractSuccess();
                    } else {
                        listener.onSignContractFailed(code);
                    }
                    break;
                // 5000 and 4001 are handled the same as the default branch; they report the raw
                // resultCode.
                case 5000:
                case 4001:
                    listener.onSignContractFailed(resultCode);
                    break;
                default:
                    // 其他失败
                    listener.onSignContractFailed(resultCode);
                    break;
            }
        }, false);
    }
}
