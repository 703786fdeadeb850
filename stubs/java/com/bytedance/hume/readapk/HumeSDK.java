// Stand-in for ByteDance's Hume APK channel reader (not served): reads "hume_channel"/"hume_extra" from the APK's comment.
package com.bytedance.hume.readapk;

import android.content.Context;

import adstub.AdCalls;

public class HumeSDK {
    public interface ApkPathFetcher {
        String getApkPath(Context context);
    }

    private static ApkPathFetcher fetcher = context -> context.getApplicationInfo().sourceDir;

    public static void setApkPathFetcher(ApkPathFetcher apkPathFetcher) {
        fetcher = apkPathFetcher;
    }

    public static String getChannel(Context context) {
        return AdCalls.apkValue(fetcher.getApkPath(context), "hume_channel");
    }

    public static String getExtra(Context context) {
        return AdCalls.apkValue(fetcher.getApkPath(context), "hume_extra");
    }
}
