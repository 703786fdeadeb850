/*
 * Holds the map returned by the Alipay SDK's payV2 call. The constructor copies the resultStatus,
 * result and memo entries. It also parses the result string as JSON to pull out the response code
 * and the top-level sign. Keys that are absent leave their fields null, and callers must cope with
 * that.
 */
package com.galnotra.sdk.base.strategy.pay.ali;

import android.text.TextUtils;

import com.galnotra.sdk.common.util.LLog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResult {
    private static final String TAG = "PayResult";
    private String resultStatus;
    private String code;
    private String sign;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {

        if (rawResult != null) {
            for (String key : rawResult.keySet()) {
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = rawResult.get(key);
                } else if (TextUtils.equals(key, "result")) {
                    result = rawResult.get(key);
                    // Parsing happens while the map is walked, so code and sign are set as soon as
                    // the "result" key is reached.
                    parseResult(result);
                } else if (TextUtils.equals(key, "memo")) {
                    memo = rawResult.get(key);
                }
            }
        }
    }

    /**
     * code and sign are set only when alipay_trade_app_pay_response exists. Malformed JSON is
     * caught, which leaves both null.
     */
    private void parseResult(String result) {
        try {
            JSONObject resultObj = new JSONObject(result);
            LLog.d(TAG, "doDefaultPay: v2 result = " + resultObj);
            JSONObject alipayTradeAppPayResponse = resultObj.optJSONObject("alipay_trade_app_pay_response");
            if (alipayTradeAppPayResponse != null) {
                code = alipayTradeAppPayResponse.optString("code");
                // The sign is read from the top-level object, next to the response object, not
                // from inside it.
                sign = resultObj.optString("sign");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        // code and sign are not included; they are only available through their getters.
        return "resultStatus={"
                + resultStatus
                + "};memo={"
                + memo
                + "};result={"
                + result
                + "}";
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }

    public String getCode() {
        return code;
    }

    public String getSign() {
        return sign;
    }
}
