/*
 * Posts a pay-sign request and turns the answer into one PAY_SIGN notification for the observers.
 * Failures are reported through the same channel as successes.
 */
package com.galnotra.sdk.base.handler;

import android.os.Bundle;

import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.base.network.JsonResponse;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.base.observer.ObserverCmd;

import java.util.Map;

/**
 * Asks the SDK server to sign a pay order and tells the {@link com.galnotra.sdk.base.observer.PaySignObserver}s
 * its answer: (params, bundle, true, data JSONObject) or (params, bundle, false, Integer errCode).
 */
public class PaySignHandler extends BaseProtoHandler {
    private static final String PATH_PAY_SIGN = "/v2/api/sdk/pay/sign";
    /**
     * Reported in place of a server errCode when no usable HTTP answer came back. This lets
     * observers tell a network failure apart from a server rejection.
     */
    private static final int ERR_NETWORK = -2;

    public void sendPaySignRequest(Map<String, String> params, Bundle bundle) {
        // The outcome arrives asynchronously, in this callback, and the method itself returns at
        // once.
        HttpsEngine.getInstance().postHttpsRequest(PATH_PAY_SIGN, params, response -> {
            // Returning here skips the protocol result listeners, which only ever see answers that
            // were actually parsed.
            if (response == null || !response.isSuccess()) {
                Observables.getInternal().notifyCmd(ObserverCmd.PAY_SIGN, params, bundle, false, ERR_NETWORK);
                return;
            }
            JsonResponse jsonResponse = JsonResponse.parseData(PATH_PAY_SIGN, response.getResponseMsg());
            // The global listeners run before the observers are notified, so a reaction such as
            // noticing an expired token happens first.
            callProtoResultListeners(params, jsonResponse);
            if (jsonResponse.isSuccess()) {
                Observables.getInternal().notifyCmd(ObserverCmd.PAY_SIGN, params, bundle, true, jsonResponse.getData());
            } else {
                Observables.getInternal().notifyCmd(ObserverCmd.PAY_SIGN, params, bundle, false, jsonResponse.getErrCode());
            }
        });
    }
}
