/*
 * Holds a third-party login's activity, type and listener, and defines the pre-login step that
 * subclasses implement in doPreLogin. A subclass reports the outcome through notifyPreLoginFinish,
 * which shows a not-installed toast when needed and then calls the listener with this strategy.
 * doAction is a hook for the party's other actions and does nothing unless overridden.
 * getLoginName supplies the display name used in that toast.
 */
package com.galnotra.sdk.base.strategy.login;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.galnotra.sdk.R;
import com.galnotra.sdk.base.ActivityLifeCycleObserver;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.widget.CommonToast;
import com.galnotra.sdk.context.SDKContext;

import java.util.Map;

/**
 * A way of logging in through a third party: it gets the party's credentials (the pre-login)
 * and hands them to its PreLoginListener; it may also run the party's actions, such as shares.
 */
public abstract class BaseLoginStrategy {
    public interface PreLoginListener {
        void onPreLoginFinish(BaseLoginStrategy strategy, boolean success, int errCode,
                Map<String, String> loginInfo);
    }

    public interface ActionListener {
        void onResult(boolean success, int code, Bundle extra);
    }

    /** the party's app is not installed */
    public static final int ERR_NOT_INSTALLED = -22;

    protected ActivityLifeCycleObserver mActivityLifeCycleObserver;
    protected int mStrategyType;
    /**
     * Each instance has its own Bundle, and getExtraInfo returns that same object, so a caller's
     * changes are seen by the strategy.
     */
    protected Bundle mExtraInfo = new Bundle();
    private final Activity mActivity;
    private final LoginType mType;
    private final PreLoginListener mPreLoginListener;

    /**
     * The SDKContext is accepted but not kept; this constructor behaves like the three-argument
     * one.
     */
    protected BaseLoginStrategy(SDKContext context, Activity activity, LoginType type, PreLoginListener listener) {
        this(activity, type, listener);
    }

    protected BaseLoginStrategy(Activity activity, LoginType type, PreLoginListener listener) {
        mActivity = activity;
        mType = type;
        mPreLoginListener = listener;
    }

    public void startPreLogin(Map<String, String> launchParams) {
        doPreLogin(launchParams);
    }

    protected abstract void doPreLogin(Map<String, String> launchParams);

    /**
     * The default never answers the listener; a subclass that supports an action has to call it.
     */
    public void doAction(int action, Bundle param, ActionListener listener) {
    }

    protected void notifyPreLoginFinish(boolean success, int errCode, Map<String, String> loginInfo) {
        // The toast needs an Activity; without one the listener is still told.
        if (errCode == ERR_NOT_INSTALLED && mActivity != null) {
            String name = getLoginName();
            // The name fills both format arguments of the string resource.
            CommonToast.makeCommonText(mActivity, mActivity.getString(R.string.lilith_sdk_domestic_err_third_party_login_not_installed, name, name), Toast.LENGTH_SHORT)
                    .showAtCenter();
        }
        if (mPreLoginListener != null) {
            mPreLoginListener.onPreLoginFinish(this, success, errCode, loginInfo);
        }
    }

    public Activity getActivity() {
        return mActivity;
    }

    public LoginType getType() {
        return mType;
    }

    public Bundle getExtraInfo() {
        return mExtraInfo;
    }

    /** The party's name as the user knows it */
    public String getLoginName() {
        // WeChat and Weibo get localized names. Any other type falls back to its enum name, and a
        // null type to an empty string.
        if (mActivity != null && mType == LoginType.TYPE_WECHAT_LOGIN) {
            return mActivity.getString(R.string.lilith_sdk_domestic_wechat_login_name);
        }
        if (mActivity != null && mType == LoginType.TYPE_WEIBO_LOGIN) {
            return mActivity.getString(R.string.lilith_sdk_domestic_weibo_login_name);
        }
        return mType == null ? "" : mType.name();
    }
}
