// Stand-in for the ByteDance game SDK's entry (ttgame host, not served): records its calls and serves the DataLink stand-in.
package com.bytedance.ttgame.tob.common.host.api;

import android.app.Activity;
import android.content.Context;

import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback;
import com.bytedance.ttgame.tob.optional.datalink.api.IDataLinkService;

import adstub.AdCalls;

public class GBCommonSDK {
    private static Context sContext;

    private static final IDataLinkService DATA_LINK = new IDataLinkService() {
        @Override
        public boolean onGameActive() {
            AdCalls.add("DataLink.onGameActive");
            return true;
        }

        @Override
        public boolean onAccountRegister(String id) {
            AdCalls.add("DataLink.onAccountRegister", id);
            return true;
        }

        @Override
        public boolean onAccountLogin(String id, long lastLoginTime) {
            AdCalls.add("DataLink.onAccountLogin", id, lastLoginTime);
            return true;
        }
    };

    public static void onCreate(Context context) {
        sContext = context;
        AdCalls.add("GBCommonSDK.onCreate");
    }

    public static void init(Activity activity, InitCallback callback) {
        AdCalls.add("GBCommonSDK.init", activity.getClass().getSimpleName());
        if (sContext == null) {
            callback.onFailed(-1, "onCreate was not called");
        } else {
            callback.onSuccess();
        }
    }

    public static void setGameActivity(Activity activity) {
        AdCalls.add("GBCommonSDK.setGameActivity", activity.getClass().getSimpleName());
    }

    public static <T> T getService(Class<T> clazz) {
        if (clazz == IDataLinkService.class) {
            return clazz.cast(DATA_LINK);
        }
        throw new IllegalArgumentException("no service " + clazz.getName());
    }
}
