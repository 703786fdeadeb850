// Stand-in for the carrier one-key login SDK (not served): its logger, on in debug mode.
package com.chuanglan.shanyan_sdk;

import android.text.TextUtils;
import android.util.Log;

public class q0 {
    static boolean debug;

    public static void a(String tag, Object... msgs) {
        if (debug) {
            Log.d(tag, TextUtils.join(" ", msgs));
        }
    }
}
