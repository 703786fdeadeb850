/*
 * Polls the server for the current user's points and, when the returned balance differs from the
 * locally stored one, saves it and broadcasts a purchase-success intent. pullInfoTask submits one
 * background task per run, guarded by mIsRequesting. That task waits 1 s, then queryVoucher
 * recurses, waiting 10 s between requests on the singleton's monitor. Every stop path caught in
 * the task resets the counter and the flag so a later call can start a new run.
 */
package com.galnotra.sdk.base.pullinfo;

import android.content.Intent;

import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.handler.BaseProtoHandler;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.base.network.JsonResponse;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 轮询查询礼金，礼金有变化时发送购买成功广播并停止轮询。
 */
public class PullGameVoucher {
    private static final String TAG = "PullGameVoucher";

    private static final String FILE_REQUEST_QUERY_DB = "/v2/api/sdk/pay/query_lilith_points";
    /**
     * Requests go out at counts 0 through 10, so a run makes at most 11 requests; with the 1 s
     * start delay and a 10 s wait after each, a run lasts about 111 s.
     */
    private static final int MAX_REQUEST_COUNT = 10;

    /**
     * Written by the calling thread and by the polling thread, hence volatile.
     */
    private volatile int mRequestCount = 0;
    private volatile boolean mIsRequesting = false;

    public static PullGameVoucher getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private PullGameVoucher() {
    }

    /**
     * 开启一次礼金查询任务，最长查询两分钟
     */
    public void pullInfoTask() {
        // Reset even while a run is active, so calling again during polling gives the running loop
        // a fresh 11-request budget instead of starting a second loop.
        mRequestCount = 0;
        if (!mIsRequesting) {
            mIsRequesting = true;
            SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (PullGameVoucher.this) {
                        try {//等1秒
                            // A timed wait on the singleton's monitor acts as a 1 s delay that
                            // releases the lock while it waits.
                            PullGameVoucher.this.wait(1000);
                        } catch (InterruptedException e) {
                            mRequestCount = 0;
                            mIsRequesting = false;
                            e.printStackTrace();
                            return;
                        }
                    }
                    try {//开始轮询查询
                        queryVoucher();
                    } catch (VoucherQueryQuitException | RuntimeException e) {
                        mRequestCount = 0;
                        mIsRequesting = false;
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Each round recurses and adds a stack frame, bounded by the count limit. The method is
     * synchronized so that wait can be called, and wait releases the monitor during each 10 s
     * pause.
     */
    private synchronized void queryVoucher() throws VoucherQueryQuitException {
        if (mRequestCount > MAX_REQUEST_COUNT) {
            throw new VoucherQueryQuitException();
        }
        LLog.d(TAG, "querying voucher, count = " + mRequestCount);
        User user = UserManager.getInstance().getCurrentUser();
        // Snapshot of the stored points taken before the request; the poll succeeds when the
        // server reports any other value.
        int restPoint = user.userInfo.getRestPoint();
        Map<String, String> reqParam = new HashMap<>();
        reqParam.put("app_uid", user.getAppUid() + "");
        reqParam.put("app_token", user.getAppToken());
        HttpsEngine.Response response = SDKRuntime.getInstance().getHttpsEngine().postHttpsRequestSync(FILE_REQUEST_QUERY_DB, reqParam);
        // A null or failed HTTP response skips parsing and just waits for the next round.
        if(response != null && response.isSuccess()) {
            // The v2 path makes parseData use the second layout, so getData is the response's
            // "data" object.
            JsonResponse jsonResponse = JsonResponse.parseData(FILE_REQUEST_QUERY_DB, response.getResponseMsg());
            // Listeners are told about every fetched response, whether or not the points changed.
            BaseProtoHandler.callProtoResultListeners(reqParam, jsonResponse);
            if (jsonResponse != null && jsonResponse.getData() != null) {
                String new_rest_points = jsonResponse.getData().optString("rest_points");
                String result = jsonResponse.getData().optString("result");
                LLog.d(TAG, "voucher received, count = " + mRequestCount + ", point = " + new_rest_points);
                if ("success".equals(result)) {
                    int newPoints = 0;
                    try {
                        // A missing key gives an empty string from optString, which fails to parse
                        // and leaves newPoints at 0.
                        newPoints = Integer.parseInt(new_rest_points);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // Example: stored 100, server returns "150"; the points are saved as 150, the
                    // intent carries 150 and polling stops.
                    if (newPoints != restPoint) { //已获取新礼金
                        user.userInfo.setRestPoint(newPoints);
                        sendResumePurchaseSucceedBroadcast(newPoints);
                        throw new VoucherQueryQuitException();//停止轮询查询
                    }
                }
            }
        }

        try {//等待10秒后再继续查询
            this.wait(10000);
        } catch (InterruptedException e) {
            throw new VoucherQueryQuitException(e);
        }
        // The count rises only after a full round without a change, so the check at the top sees
        // 11 on the twelfth call and quits.
        mRequestCount++;
        queryVoucher();
    }

    private static class SingletonHolder {
        private static final PullGameVoucher INSTANCE = new PullGameVoucher();
    }

    private static class VoucherQueryQuitException extends Exception {

        private VoucherQueryQuitException() {
        }

        private VoucherQueryQuitException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * 广播购买成功
     */
    void sendResumePurchaseSucceedBroadcast(int price) {
        // The action comes from the configured constant, and setPackage limits delivery to this
        // app's own package; receivers get type 11 and the new points as price.
        Intent intent = new Intent(
                Constants.BroadcastConstants.getRequiredAction(SDKRuntime.getInstance().getApplicationContext()));
        intent.setPackage(SDKRuntime.getInstance().getApplicationContext().getPackageName());
        intent.putExtra("type", 11);
        intent.putExtra("price", price);
        SDKRuntime.getInstance().sendBroadcast(intent);
    }
}
