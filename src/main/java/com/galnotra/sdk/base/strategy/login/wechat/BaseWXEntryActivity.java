/*
 * Receives WeChat SDK callbacks as a transparent activity: onCreate builds an IWXAPI from the
 * configured app id and passes the launching intent to handleIntent, and onNewIntent does the same
 * for later intents, which leads the SDK to call onReq or onResp on this object. Requests that
 * opened the app from WeChat are reported through AppLifecycle as a WX third-party launch.
 * Responses to login or share calls are posted through the internal Observables under
 * WECHAT_CMD_ON_RESP for WechatCallbackObserver subclasses. Both callbacks end by finishing the
 * activity.
 */
package com.galnotra.sdk.base.strategy.login.wechat;

import android.content.Intent;
import android.os.Bundle;

import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.lifecycle.AppLifecycle;
import com.galnotra.sdk.base.lifecycle.LaunchFrom;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.common.util.ActivityUtil;
import com.galnotra.sdk.common.util.LLog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.LaunchFromWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录分享回调页面
 */
public class BaseWXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private static final String TAG = "BaseWXEntryActivity";

    private IWXAPI mApi;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        setContentWithTransparentView(true);
        super.onCreate(savedInstanceState);

        String wechatAppId = SDKConfig.INSTANCE.getConfigParams().getWechatAppId();
        // A missing app id is replaced by an empty string, so createWXAPI and registerApp still
        // receive a non-null value and startup goes on with it.
        if (wechatAppId == null) {
            LLog.w(TAG, "wechatAppId is null");
            wechatAppId = "";
        }
        mApi = WXAPIFactory.createWXAPI(this, wechatAppId);
        mApi.registerApp(wechatAppId);
        if (mApi != null) {
            // handleIntent reads the WeChat data in the intent and calls onReq or onResp below
            // with this object as the handler.
            mApi.handleIntent(getIntent(), this);
        } else {
            LLog.e(TAG, "WXAPIFactory.createWXAPI failed");
            finish();
        }
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        // When the activity is reused, the new intent carries the next WeChat callback, so it goes
        // to the same handler as the first one.
        super.onNewIntent(intent);
        if (mApi != null) {
            mApi.handleIntent(intent, this);
        }
    }

    @Override
    public final void onReq(BaseReq req) {
        // Empty defaults keep the Bundle values non-null when a ShowMessageFromWX request has no
        // message.
        String action = "";
        String ext = "";

        boolean handled = false;
        if (req instanceof LaunchFromWX.Req) {
            LaunchFromWX.Req launchReq = (LaunchFromWX.Req)req;
            action = launchReq.messageAction;
            ext = launchReq.messageExt;
            LLog.d(TAG, "LaunchFromWX.Req: " + action + ", " + ext);
            handled = true;
        } else if (req instanceof ShowMessageFromWX.Req) {
            ShowMessageFromWX.Req msgReq = (ShowMessageFromWX.Req)req;
            if (msgReq.message != null) {
                action = msgReq.message.messageAction;
                ext = msgReq.message.messageExt;
            }
            LLog.d(TAG, "ShowMessageFromWX.Req: " + action + ", " + ext);
            handled = true;
        }
        if (handled) {
            // If this activity is the only one counted (0 or 1), the main activity is started
            // first, so finishing here still leaves the user inside the app.
            if (ActivityUtil.getActivityNumber(this) <= 1) {
                ActivityUtil.launchMainActivity(this);
            }
            Bundle bundle = new Bundle();
            bundle.putInt("reqType", req.getType());
            bundle.putString("messageAction", action);
            bundle.putString("messageExt", ext);
            AppLifecycle.notifyLaunchFromThirdParty(LaunchFrom.WX, bundle);
        } else {
            LLog.d(TAG, "unknown req: " + req.getType());
        }
        // Runs for known and unknown requests alike, so the transparent page closes after every
        // request.
        finish();
    }

    @Override
    public final void onResp(BaseResp resp) {
        if (resp == null) {
            return;
        }

        notifyWechatCallback(resp);
        finish();
    }

    private void notifyWechatCallback(final BaseResp resp) {
        // Every registered WechatCallbackObserver receives the response as the single parameter,
        // read back as params[0] and sorted by its type.
        Observables.getInternal().notifyCmd(WechatCallbackObserver.WECHAT_CMD_ON_RESP, resp);
    }
}
