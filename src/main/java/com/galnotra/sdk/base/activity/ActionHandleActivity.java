/*
 * Transparent relay page that maps a LoginType to a strategy class name and builds that strategy
 * by reflection. start packs the type, the action id, the bundle and a callback key into the
 * intent, and onCreate reads them back. The page then either runs one numbered action or only
 * builds the strategy. answer reports to RemoteCallbackManager on the UI thread and then closes
 * the page.
 */
package com.galnotra.sdk.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.service.SDKRemoteCallback;
import com.galnotra.sdk.base.share.RemoteCallbackManager;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.context.SDKContext;

import java.lang.reflect.Constructor;
import java.util.EnumMap;
import java.util.Map;

/**
 * Runs one action of a third party (share...) on a transparent page: builds the strategy of
 * "action_type", runs "action_id" with "action_bundle", and answers the callback registered in
 * {@link RemoteCallbackManager} under "action_callback_key". Without "action_id" the strategy is
 * only set up (Weibo's registration).
 */
public class ActionHandleActivity extends BaseActivity {

    private static final String TAG = "ActionHandleActivity";
    public static final String EXTRA_TYPE = "action_type";
    public static final String EXTRA_ID = "action_id";
    public static final String EXTRA_BUNDLE = "action_bundle";
    public static final String EXTRA_CALLBACK_KEY = "action_callback_key";

    /**
     * Strategy class names per type; a type absent here gets no strategy, and the page answers
     * false with code -1.
     */
    private static final Map<LoginType, String> STRATEGIES = new EnumMap<>(LoginType.class);

    static {
        STRATEGIES.put(LoginType.TYPE_WECHAT_LOGIN, "com.galnotra.sdk.base.strategy.login.wechat.WeChatLoginStrategy");
        STRATEGIES.put(LoginType.TYPE_WEIBO_LOGIN, "com.galnotra.sdk.base.strategy.login.weibo.WeiboLoginStrategy");
        STRATEGIES.put(LoginType.TYPE_XIAOHONGSHU_LOGIN, "com.galnotra.sdk.base.strategy.login.xiaohongshu.XiaoHongShuLoginStrategy");
    }

    /** kept while the third party answers */
    private BaseLoginStrategy mStrategy;
    /**
     * Null when start got no callback; the result is then dropped and the page only finishes.
     */
    private String mCallbackKey;

    /**
     * Starts the page for one action; the callback is answered once with the action's result.
     */
    public static void start(Activity activity, LoginType type, int actionId, Bundle bundle, SDKRemoteCallback callback) {
        Intent intent = new Intent(activity, ActionHandleActivity.class);
        if (callback != null) {
            // The callback itself is kept in RemoteCallbackManager; only the key it returns
            // travels in the intent.
            intent.putExtra(EXTRA_CALLBACK_KEY, RemoteCallbackManager.getInstance().registerRemoteCallback(callback));
        }
        // LoginType is an enum, so it goes in as a Serializable extra and comes back through
        // getSerializableExtra.
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_ID, actionId);
        intent.putExtra(EXTRA_BUNDLE, bundle);
        activity.startActivity(intent);
    }

    /**
     * Builds the strategy of the type (their constructors are protected), or null when there is
     * none for it.
     */
    public static BaseLoginStrategy createStrategy(LoginType type, Activity activity, BaseLoginStrategy.PreLoginListener listener) {
        String className = type == null ? null : STRATEGIES.get(type);
        if (className == null) {
            return null;
        }
        try {
            // Takes the first declared constructor and handles two shapes: a four-argument one
            // that also takes SDKContext, and otherwise (activity, type, listener).
            Constructor<?> constructor = Class.forName(className).getDeclaredConstructors()[0];
            constructor.setAccessible(true);
            Object[] args = constructor.getParameterTypes().length == 4
                    ? new Object[]{SDKContext.getInstance(), activity, type, listener}
                    : new Object[]{activity, type, listener};
            return (BaseLoginStrategy) constructor.newInstance(args);
        } catch (Exception e) {
            LLog.e(TAG, "create strategy " + className + " failed", e);
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, which reads the flag to clear the background and set an
        // empty view.
        setContentWithTransparentView(true);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mCallbackKey = intent.getStringExtra(EXTRA_CALLBACK_KEY);
        mStrategy = createStrategy((LoginType) intent.getSerializableExtra(EXTRA_TYPE), this, null);
        if (mStrategy == null) {
            answer(false, -1, null);
        } else if (!intent.hasExtra(EXTRA_ID)) {
            // Without an action id, the strategy is only built and the page closes without
            // answering the callback.
            finish();
        } else {
            mStrategy.doAction(intent.getIntExtra(EXTRA_ID, 0), intent.getBundleExtra(EXTRA_BUNDLE), this::answer);
        }
    }

    private void answer(final boolean success, final int code, final Bundle extra) {
        // Posted to the UI thread, so the callback and finish run there whichever thread the
        // strategy answers from.
        runOnUiThread(() -> {
            if (!TextUtils.isEmpty(mCallbackKey)) {
                RemoteCallbackManager.getInstance().callbackRemote(mCallbackKey, success, code, extra);
            }
            finish();
        });
    }
}
