/*
 * Turns the four parameters of PAY_SIGN into an onSuccess or onFail call. onUpdate is final, so
 * subclasses only see the decoded form.
 */
package com.galnotra.sdk.base.observer;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.Map;

/**
 * Receives the SDK server's answer to a pay sign request of
 * {@link com.galnotra.sdk.base.handler.PaySignHandler}.
 */
public abstract class PaySignObserver extends BaseObserver {

    @Override
    @SuppressWarnings("unchecked")
    public final void onUpdate(int cmd, Object[] params) {
        // Other commands and shorter arrays are dropped without a call.
        if (cmd != ObserverCmd.PAY_SIGN || params == null || params.length < 4) {
            return;
        }
        Map<String, String> reqParams = (Map<String, String>) params[0];
        Bundle bundle = (Bundle) params[1];
        // The third parameter picks the branch; the fourth is then JSON data on success or the
        // Integer error code on failure.
        if ((Boolean) params[2]) {
            onSuccess(reqParams, bundle, (JSONObject) params[3]);
        } else {
            onFail(reqParams, bundle, (Integer) params[3]);
        }
    }

    protected abstract void onSuccess(Map<String, String> params, Bundle bundle, JSONObject jsonData);

    protected abstract void onFail(Map<String, String> params, Bundle bundle, int errorCode);
}
