// Stand-in for the JPush SDK's JPushInterface (not served): records the init call; no push channel is opened.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static Context initContext;

    public static void init(Context context) {
        initContext = context;
    }
}
