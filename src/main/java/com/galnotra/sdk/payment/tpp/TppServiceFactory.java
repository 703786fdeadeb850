/*
 * A singleton front for the cashier's payments. App pays go through a strategy that
 * PaymentPluginManager creates by reflection and that is fed sign, data and pay-info maps. Virtual
 * pays and every query go through post, which sends the user params plus request fields to the SDK
 * server and turns the answer's data object into a result through a per-call DataParser. Each
 * async call answers with CallResult.Success or CallResult.Error. Pay and scan-order calls first
 * save the channel's number under SP_LAST_PAY_TYPE.
 */
package com.galnotra.sdk.payment.tpp;

import android.app.Activity;
import android.text.TextUtils;

import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.base.handler.BaseProtoHandler;
import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.base.network.JsonResponse;
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.SPUtil;
import com.galnotra.sdk.core.async.CallResult;
import com.galnotra.sdk.core.async.ResultCallback;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.payment.PaymentPluginManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

/**
 * The third-party payment service of the cashier: its channels, app pays through the channels'
 * strategies, and the SDK server's orders (scan-to-pay, virtual currency, order status, the
 * agreement, purchases not yet delivered).
 */
public class TppServiceFactory {
    private static final String TAG = "TppServiceFactory";
    /**
     * The write happens before the pay starts, so a pay that fails, or one with no strategy, is
     * still saved.
     */
    public static final String SP_LAST_PAY_TYPE = "last_pay_type";
    private static final String PATH_VIRTUAL_PAY = "/v2/api/sdk/pay/virtual_pay";
    private static final String PATH_SCAN_ORDER = "/v2/api/sdk/pay/scan_order";
    private static final String PATH_QUERY_ORDER = "/v2/api/sdk/pay/query_order";
    private static final String PATH_QUERY_AGREEMENT = "/v2/api/sdk/pay/query_agreement";
    private static final String PATH_UNHANDLED_ORDERS = "/v2/api/sdk/pay/unhandled_orders";
    private static final String PATH_CONSUME_ORDERS = "/v2/api/sdk/pay/consume_orders";
    /**
     * Local error codes: ERR_NETWORK when the HTTP call gave no successful response, and
     * ERR_UNKNOWN for a missing strategy, an unparseable body or data the parser rejects.
     */
    private static final int ERR_NETWORK = -2;
    private static final int ERR_UNKNOWN = -1;

    private static final TppServiceFactory sInstance = new TppServiceFactory();

    public static TppServiceFactory getInstance() {
        return sInstance;
    }

    private TppServiceFactory() {
    }

    /**
     * The cashier's channels in the order of the settings' pay order list.
     */
    public List<PayType> getAvailablePayTypes() {
        List<PayType> types = new ArrayList<>();
        List<String> payOrder = SDKConfig.getConfigParams().getPayOrderList();
        // Without a pay order in the settings, no channel is offered.
        if (payOrder == null) {
            return types;
        }
        for (String name : payOrder) {
            PayType type;
            try {
                // A name that is not a PayType constant is skipped instead of failing the whole
                // list.
                type = PayType.valueOf(name);
            } catch (IllegalArgumentException e) {
                continue;
            }
            // TYPE_NONE and TYPE_ALI_SIGN_CONTRACT are never listed, a repeated name keeps its
            // first position, and the module must be present. For example ["TYPE_WECHAT", "BAD",
            // "TYPE_ALI", "TYPE_WECHAT"] gives [TYPE_WECHAT, TYPE_ALI] when both modules exist.
            if (type != PayType.TYPE_NONE && type != PayType.TYPE_ALI_SIGN_CONTRACT && !types.contains(type)
                    && PaymentPluginManager.Companion.getInstance().isPayValid(type)) {
                types.add(type);
            }
        }
        return types;
    }

    public void requestPayAsync(Activity activity, TppPaymentRequest request, ResultCallback<TppPayResult, Unit> callback) {
        PayType type = request.getType();
        SPUtil.put(SP_LAST_PAY_TYPE, String.valueOf(type.getPayType()));
        if (type == PayType.TYPE_VIRTUAL) {
            // No strategy is involved; on success the request's own pay value is reported as the
            // price.
            post(PATH_VIRTUAL_PAY, orderParams(request), data -> new TppPayResult(type, request.getPayValue()), callback);
            return;
        }
        // The listener turns the strategy's result into a CallResult posted on the UI handler. A
        // failure carries the strategy's errCode, and payInfo is not passed on.
        BasePayStrategy strategy = PaymentPluginManager.Companion.getInstance().createStrategy(activity, type,
                (isSuccess, errCode, payInfo) -> ThreadManager.getUIHandler().post(() -> callback.onComplete(isSuccess
                        ? new CallResult.Success<>(new TppPayResult(type, request.getPayValue()))
                        : new CallResult.Error<>(errCode, null))));
        // Both a channel with no strategy class and a failed reflective construction end here with
        // ERR_UNKNOWN.
        if (strategy == null) {
            ThreadManager.getUIHandler().post(() -> callback.onComplete(new CallResult.Error<>(ERR_UNKNOWN, null)));
            return;
        }
        Map<String, String> signMap = userParams();
        signMap.put("pay_type", String.valueOf(type.getPayType()));
        signMap.put("context", request.getExt());
        Map<String, String> dataMap = new HashMap<>();
        if (request.getNotifyArea() != null) {
            dataMap.put("notify_area", request.getNotifyArea());
        }
        // Extra entries go in first, so the request's own keys below replace any same-named extra
        // key, such as a stray pay_value.
        Map<String, String> payInfo = new HashMap<>();
        if (request.getExtraPayInfo() != null) {
            payInfo.putAll(request.getExtraPayInfo());
        }
        payInfo.put("pay_value", String.valueOf(request.getPayValue()));
        payInfo.put("max_agreement_price", String.valueOf(request.getMaxAgreementPrice()));
        payInfo.put("pay_name", request.getName());
        payInfo.put("pay_desc", request.getDesc());
        payInfo.put("open_goods_id", request.getGoodsId());
        strategy.startPay(signMap, dataMap, payInfo);
    }

    public void requestScanToPayOrderAsync(Activity activity, TppPaymentRequest request, ResultCallback<TppScanToPayOrder, Unit> callback) {
        SPUtil.put(SP_LAST_PAY_TYPE, String.valueOf(request.getType().getPayType()));
        // A missing ttl gives 0. A missing qr_code or order_no makes getString throw, and post
        // turns that into ERR_UNKNOWN.
        post(PATH_SCAN_ORDER, orderParams(request), data -> new TppScanToPayOrder(
                data.getString("qr_code"), data.getString("order_no"), data.optLong("ttl")), callback);
    }

    public void queryOrderStatusAsync(String orderNo, ResultCallback<Integer, Unit> callback) {
        Map<String, String> params = userParams();
        params.put("order_no", orderNo);
        post(PATH_QUERY_ORDER, params, data -> data.getInt("status"), callback);
    }

    public void queryAgreementPaySignStatusAsync(ResultCallback<TppPaymentAgreementResult, Unit> callback) {
        // Only the exact strings SIGNED and UNSIGNED parse. Any other value makes valueOf throw
        // IllegalArgumentException, which post reports as ERR_UNKNOWN.
        post(PATH_QUERY_AGREEMENT, userParams(), data -> new TppPaymentAgreementResult(
                TppPaymentAgreementSignStatus.valueOf(data.getString("status")), data.getLong("amount")), callback);
    }

    /**
     * The user's paid orders whose goods the game has not consumed yet.
     */
    public void queryUnHandledPurchasesAsync(ResultCallback<JSONArray, Unit> callback) {
        post(PATH_UNHANDLED_ORDERS, userParams(), data -> data.getJSONArray("orders"), callback);
    }

    /**
     * Marks the orders of these purchase tokens delivered; answers how many were.
     */
    public void consumeGoodsAsync(String[] productIds, String[] purchaseTokens, ResultCallback<Integer, Unit> callback) {
        Map<String, String> params = userParams();
        // Each array is joined with commas, so {"a","b"} is sent as "a,b".
        params.put("goods_ids", TextUtils.join(",", productIds));
        params.put("order_nos", TextUtils.join(",", purchaseTokens));
        post(PATH_CONSUME_ORDERS, params, data -> data.getInt("consumed"), callback);
    }

    /**
     * Without a logged-in user the map is empty, and the request goes out with no app_uid or
     * app_token.
     */
    private static Map<String, String> userParams() {
        Map<String, String> params = new HashMap<>();
        User user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            params.put("app_uid", String.valueOf(user.getAppUid()));
            params.put("app_token", user.getAppToken());
        }
        return params;
    }

    /**
     * A null notify area and an empty goods id are left out. Currency, subject, body and context
     * are put in the map even when null.
     */
    private static Map<String, String> orderParams(TppPaymentRequest request) {
        Map<String, String> params = userParams();
        params.put("pay_type", String.valueOf(request.getType().getPayType()));
        params.put("total_fee", String.valueOf(request.getPayValue()));
        params.put("currency", request.getCurrency());
        params.put("subject", request.getName());
        params.put("body", request.getDesc());
        params.put("context", request.getExt());
        if (request.getNotifyArea() != null) {
            params.put("notify_area", request.getNotifyArea());
        }
        if (!TextUtils.isEmpty(request.getGoodsId())) {
            params.put("open_goods_id", request.getGoodsId());
        }
        return params;
    }

    /**
     * Maps the answer's data object to each call's result; post catches what it throws.
     */
    private interface DataParser<T> {
        T parse(JSONObject data) throws JSONException;
    }

    /**
     * Posts to the SDK server and answers the callback on the UI thread.
     */
    private static <T> void post(String path, Map<String, String> params, DataParser<T> parser, ResultCallback<T, Unit> callback) {
        // A null or failed HTTP response ends with ERR_NETWORK before the body is read.
        HttpsEngine.getInstance().postHttpsRequest(path, params, response -> {
            if (response == null || !response.isSuccess()) {
                callback.onComplete(new CallResult.Error<>(ERR_NETWORK, null));
                return;
            }
            JsonResponse jsonResponse = JsonResponse.parseData(path, response.getResponseMsg());
            // Protocol listeners are called before the success check, so they also see error
            // answers and a null parse.
            BaseProtoHandler.callProtoResultListeners(params, jsonResponse);
            if (jsonResponse == null || !jsonResponse.isSuccess()) {
                // An unparseable body gives ERR_UNKNOWN with no message; a server error passes its
                // own code and message through.
                int errCode = jsonResponse == null ? ERR_UNKNOWN : jsonResponse.getErrCode();
                callback.onComplete(new CallResult.Error<>(errCode, jsonResponse == null ? null : jsonResponse.getErrMsg()));
                return;
            }
            T data;
            try {
                data = parser.parse(jsonResponse.getData());
            } catch (JSONException | RuntimeException e) {
                LLog.w(TAG, "bad answer of " + path, e);
                callback.onComplete(new CallResult.Error<>(ERR_UNKNOWN, e.getMessage()));
                return;
            }
            callback.onComplete(new CallResult.Success<>(data));
        });
    }
}
