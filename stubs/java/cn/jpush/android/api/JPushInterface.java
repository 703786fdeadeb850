// Stand-in for JPush (cn.jpush), which is not served: records its init.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static Context initContext;

    public static void init(Context context) {
        initContext = context;
    }
}
