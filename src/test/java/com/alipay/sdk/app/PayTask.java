// Test stand-in for the Alipay SDK's PayTask, answering as the Alipay app would (Robolectric cannot instrument the served SDK and no Alipay app is here).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.Map;

public class PayTask {
    /** The result map Alipay answers, as a test sets it. */
    public static volatile Map<String, String> answer;
    /** The order info of the last pay. */
    public static volatile String order;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        order = orderInfo;
        return answer;
    }
}
