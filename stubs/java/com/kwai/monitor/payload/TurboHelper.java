// Stand-in for the Kuaishou channel reader (not served): reads "kuaishou_channel" from the APK's comment.
package com.kwai.monitor.payload;

import android.content.Context;

import adstub.AdCalls;

public class TurboHelper {
    public static String getChannel(Context context) {
        return AdCalls.apkValue(context, "kuaishou_channel");
    }
}
