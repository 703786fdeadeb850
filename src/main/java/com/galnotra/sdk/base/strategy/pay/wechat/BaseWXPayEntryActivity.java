/*
 * Receives WeChat's callback intents and passes any pay response on to the internal Observables,
 * where WeChatPayStrategy's pay-response observer waits for it. onCreate builds the WeChat API
 * from the configured app id and hands it the intent. The activity then finishes at once. A later
 * intent arriving through onNewIntent reuses the API that onCreate stored.
 */
package com.galnotra.sdk.base.strategy.pay.wechat;

import android.content.Intent;
import android.os.Bundle;

import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.observer.ObserverCmd;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.common.util.LLog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付回调页面: relays WeChat's PayResp to the pay strategy through Observables
 * ({@link ObserverCmd#WECHAT_PAY_RESP}), then closes itself.
 */
public class BaseWXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    private static final String TAG = "BaseWXPayEntryActivity";

    private IWXAPI mApi;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        setContentWithTransparentView(true);
        super.onCreate(savedInstanceState);
        String wechatAppId = SDKConfig.INSTANCE.getConfigParams().getWechatAppId();
        // A missing app id is only logged and replaced, so the callback intent is still handled
        // rather than dropped.
        if (wechatAppId == null) {
            LLog.w(TAG, "wechatAppId is null");
            wechatAppId = "";
        }
        mApi = WXAPIFactory.createWXAPI(this, wechatAppId);
        // handleIntent passes WeChat's result in the intent to this handler's onReq or onResp.
        mApi.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This depends on onCreate having already set mApi.
        mApi.handleIntent(intent, this);
        finish();
    }

    @Override
    public final void onReq(BaseReq req) {
    }

    @Override
    public final void onResp(BaseResp resp) {
        // Responses of any other type are ignored, so only pay results reach the strategy.
        if (resp instanceof PayResp) {
            Observables.getInternal().notifyCmd(ObserverCmd.WECHAT_PAY_RESP, resp);
        }
    }
}
