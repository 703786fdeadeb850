// Test stand-in for the Alipay SDK's OpenAuthTask, the agreement page of the Alipay app: it holds the callback weakly until a test answers.
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.Map;

public final class OpenAuthTask {
    public static volatile WeakReference<Callback> callback;

    public enum BizType { Deduct }

    public interface Callback {
        void onResult(int resultCode, String memo, Bundle bundle);
    }

    public OpenAuthTask(Activity activity) {
    }

    public void execute(String scheme, BizType bizType, Map<String, String> params, Callback cb, boolean showLoading) {
        callback = new WeakReference<>(cb);
    }
}
