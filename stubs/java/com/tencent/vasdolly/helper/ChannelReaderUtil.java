// Stand-in for VasDolly's channel reader (not served): reads "vasdolly_channel" from the APK's comment.
package com.tencent.vasdolly.helper;

import android.content.Context;

import adstub.AdCalls;

public class ChannelReaderUtil {
    public static String getChannel(Context context) {
        return AdCalls.apkValue(context, "vasdolly_channel");
    }
}
