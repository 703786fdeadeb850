// Stand-in for ByteDance AppLog (analytics/attribution service, not served): records what it is given.
package com.bytedance.applog;

import android.content.Context;

import org.json.JSONObject;

import adstub.AdCalls;

public class AppLog {
    private static final IAppLogInstance INSTANCE = new IAppLogInstance() {
    };
    private static InitConfig config;
    private static String userUniqueId;

    public static IAppLogInstance getInstance() {
        return INSTANCE;
    }

    public static void setEncryptAndCompress(boolean encrypt) {
        AdCalls.add("AppLog.setEncryptAndCompress", encrypt);
    }

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        AdCalls.add("AppLog.init", initConfig.getAid(), initConfig.getChannel());
    }

    public static void setUserUniqueID(String id) {
        userUniqueId = id;
        AdCalls.add("AppLog.setUserUniqueID", id);
    }

    public static void onEventV3(String event, JSONObject params) {
        AdCalls.add("AppLog.onEventV3", event, params, userUniqueId);
    }
}
