/*
 * Implements login and sharing through WeChat on top of BaseLoginStrategy. The constructor creates
 * a random state token and, when an app id is configured, builds and registers an IWXAPI and a
 * WeChatShareHelper. It also registers a lifecycle observer that passes image-pick results to the
 * share helper. doPreLogin and doAction register mWechatObserver before sending their request. The
 * answer returns through BaseWXEntryActivity and Observables to that observer, which checks the
 * state token and turns the result into pre-login callbacks or ActionListener results.
 * notifyPreLoginFinish removes both observers before passing the result up.
 */
package com.galnotra.sdk.base.strategy.login.wechat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.galnotra.sdk.base.ActivityLifeCycleObserver;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.BitmapUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.CommonToast;
import com.galnotra.sdk.context.SDKContext;
import com.galnotra.sdk.plugin_login.login_wechat.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * 微信登录
 */
public class WeChatLoginStrategy extends BaseLoginStrategy {

    static final String TAG = "WeChatLoginStrategy";

    /**
     * Collects launch parameters from doPreLogin and, on success, the WeChat auth code; the same
     * map goes to every notifyPreLoginFinish call, whether it succeeded or failed.
     */
    private final Map<String, String> mLocalLoginInfo = new HashMap<>();
    private IWXAPI mApi;

    private WeChatShareHelper mShareHelper;

    // 记录第三方与微信通信传递标识
    private String mWechatLoginState;

    /**
     * Holds the listener from the latest doAction call; share responses and image-pick shares
     * report to it, so a newer doAction changes where a pending result goes.
     */
    private ActionListener mActionListener;

    /**
     * Turns WeChat responses into results for this strategy; it is added before each request and
     * removed in notifyPreLoginFinish.
     */
    private final WechatCallbackObserver mWechatObserver = new WechatCallbackObserver() {
        @Override
        protected void onSendAuthResp(SendAuth.Resp resp) {
            if (resp == null) {
                return;
            }

            LLog.d(TAG, "onSendAuthResp = " + resp + ", errCode = " + resp.errCode + ", msg = " + resp.errStr);
            switch (resp.errCode) {
                case SendAuth.Resp.ErrCode.ERR_OK:
                    // The state sent with the SendAuth request must come back unchanged; a missing
                    // or different state breaks out of the switch without reporting any pre-login
                    // result.
                    if (mWechatLoginState == null || !mWechatLoginState.equals(resp.state)) {
                        LLog.w(TAG, "onSendAuthResp state mismatch, ignored");
                        break;
                    }
                    mLocalLoginInfo.put("player_id", "wechat");
                    // The auth code is stored under pass, next to the fixed player_id value
                    // wechat.
                    mLocalLoginInfo.put("pass", resp.code);
                    notifyPreLoginFinish(true, 0, mLocalLoginInfo);
                    // Set after the callback, so code run inside notifyPreLoginFinish still sees
                    // the earlier value.
                    mStrategyType = 1;
                    break;
                case SendAuth.Resp.ErrCode.ERR_USER_CANCEL:
                    notifyPreLoginFinish(false, -20, mLocalLoginInfo);
                    break;
                case SendAuth.Resp.ErrCode.ERR_AUTH_DENIED:
                    notifyPreLoginFinish(false, -21, mLocalLoginInfo);
                    break;
                default:
                    // Any other code is passed on unchanged and also reported as a third-party
                    // error under login_wechat.
                    notifyPreLoginFinish(false, resp.errCode, mLocalLoginInfo);
                    LLog.reportThirdErrorLog("login_wechat", String.valueOf(resp.errCode), resp.errStr);
                    break;
            }
        }

        @Override
        protected void onSendMessageToWXResp(SendMessageToWX.Resp resp) {
            if (resp != null) {
                LLog.d(TAG, "onSendMessageToWXResp = " + resp + ", errCode = " + resp.errCode + ", msg = " + resp.errStr);
                switch (resp.errCode) {
                    // Share responses are matched against SendAuth's ErrCode constants and get the
                    // same 0, -20 and -21 mapping as login, with null data.
                    case SendAuth.Resp.ErrCode.ERR_OK:
                        if (null != mActionListener) {
                            mActionListener.onResult(true, 0, null);
                        }
                        break;
                    case SendAuth.Resp.ErrCode.ERR_USER_CANCEL:
                        if (null != mActionListener) {
                            mActionListener.onResult(false, -20, null);
                        }
                        break;
                    case SendAuth.Resp.ErrCode.ERR_AUTH_DENIED:
                        if (null != mActionListener) {
                            mActionListener
                                    .onResult(false, -21, null);
                        }
                        break;
                    default:
                        if (resp.errStr != null) {
                            // Only unmapped errors that carry a message show a toast on the
                            // strategy's current activity before the listener is told.
                            CommonToast.makeCommonText(WeChatLoginStrategy.this.getActivity(), resp.errStr, Toast.LENGTH_SHORT)
                                    .showAtCenter();
                        }
                        if (null != mActionListener) {
                            mActionListener.onResult(false, resp.errCode, null);
                        }
                        LLog.reportThirdErrorLog("share_wechat", String.valueOf(resp.errCode), resp.errStr);
                        break;
                }
            }
        }
    };

    protected WeChatLoginStrategy(final SDKContext context, final Activity activity, final LoginType type, final PreLoginListener preLoginListener) {
        super(context, activity, type, preLoginListener);

        if (activity == null) {
            // With no activity, no state token, API or lifecycle observer is set up, so mApi stays
            // null and doPreLogin fails with 10025000.
            return;
        }

        // The token is the package name, TAG and a random number below 2^130 written in base 32,
        // which is at most 26 digits (130 / 5), so each strategy instance gets its own state.
        mWechatLoginState = activity.getPackageName() + "." + TAG + "." + new BigInteger(130, new SecureRandom()).toString(32);
        String wechatAppId = SDKConfig.INSTANCE.getConfigParams().getWechatAppId();
        // Without an app id, mApi and mShareHelper stay null, and doPreLogin and doAction report
        // errors instead of contacting WeChat.
        if (!TextUtils.isEmpty(wechatAppId)) {
            mApi = WXAPIFactory.createWXAPI(activity, wechatAppId);
            mApi.registerApp(wechatAppId);

            // The helper gets a method reference instead of the constructor argument, so it calls
            // getActivity() each time it needs an activity.
            mShareHelper = new WeChatShareHelper(context, mApi, this::getActivity);
        }

        mActivityLifeCycleObserver = new ActivityLifeCycleObserver(activity.getClass().getName()) {

            @Override
            protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                LLog.d(TAG, "onActivityResult " + requestCode + "， data = " + data);
                // 选图分享的返回结果
                if (requestCode == WeChatShareHelper.REQUEST_PICK_IMAGE) {
                    // The picked image is decoded by BitmapUtils with 800 and 800 as the size
                    // arguments, then shared using the listener from the latest doAction.
                    Bitmap bitmap = BitmapUtils.handleImagePickResult(WeChatLoginStrategy.this.getActivity(), data, 800, 800);
                    mShareHelper.shareBitmapToWechat(bitmap, mActionListener);
                }
            }

            @Override
            protected void onDestroy() {
                // The observer removes itself when the activity is destroyed, so it does not
                // outlive that activity.
                Observables.getInternal().deleteObserver(mActivityLifeCycleObserver);
            }
        };
        Observables.getInternal().addObserver(mActivityLifeCycleObserver, 1);
    }

    @Override
    protected void doPreLogin(final Map<String, String> launchParams) {
        if (launchParams != null) {
            // Launch parameters are merged into the shared map, so repeated keys overwrite earlier
            // values and the whole map is returned with the result.
            mLocalLoginInfo.putAll(launchParams);
        }

        if (mApi == null) {
            notifyPreLoginFinish(false, 10025000, mLocalLoginInfo);
        } else if (!mApi.isWXAppInstalled()) {
            notifyPreLoginFinish(false, ERR_NOT_INSTALLED, mLocalLoginInfo);
        } else {
            // Deleting by class first keeps at most one observer of this anonymous class
            // registered across repeated login or share calls.
            Observables.getInternal().deleteObserverByClass(mWechatObserver);
            Observables.getInternal().addObserver(mWechatObserver, 0);

            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // The stored token travels with the request and is compared again in onSendAuthResp.
            req.state = mWechatLoginState;
            mApi.sendReq(req);
        }
    }

    @Override
    public void doAction(int action, Bundle param, ActionListener listener) {
        this.mActionListener = listener;
        // A null param or a missing API ends with 10025002. An API without WeChat installed shows
        // a toast and returns -1 before any observer is registered.
        if (param != null && mApi != null) {
            if (!mApi.isWXAppInstalled()) {
                Activity activity = getActivity();
                if (activity != null) {
                    // The WeChat login-name string is passed as both format arguments of the
                    // message.
                    String errMsg = activity.getString(R.string.lilith_sdk_domestic_err_third_party_login_not_installed,
                            activity.getString(R.string.lilith_sdk_domestic_wechat_login_name),
                            activity.getString(R.string.lilith_sdk_domestic_wechat_login_name));
                    CommonToast.makeCommonText(activity, errMsg, Toast.LENGTH_SHORT)
                            .showAtCenter();
                }
                if (null != listener) {
                    listener.onResult(false, -1, null);
                }
                return;
            }
            if (mShareHelper != null) {
                // WeChat's answer to the share comes back through mWechatObserver
                Observables.getInternal().deleteObserverByClass(mWechatObserver);
                Observables.getInternal().addObserver(mWechatObserver, 0);
                mShareHelper.share(action, param, listener);
            } else {
                if (null != listener) {
                    listener.onResult(false, -1, null);
                }
            }
        } else {
            if (null != listener) {
                listener.onResult(false, 10025002, null);
            }
        }
    }

    @Override
    protected void notifyPreLoginFinish(final boolean isSuccess, int errCode, final Map<String, String> loginInfo) {
        // Both observers are removed first, so a later response does not reach this strategy after
        // its result is reported. mWechatObserver is added again by the next doPreLogin or
        // doAction, but the lifecycle observer is not.
        Observables.getInternal().deleteObserver(mActivityLifeCycleObserver);
        Observables.getInternal().deleteObserver(mWechatObserver);
        super.notifyPreLoginFinish(isSuccess, errCode, loginInfo);
    }
}
