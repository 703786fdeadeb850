// Stand-in for ByteDance's ad conversion SDK (not served): records its init.
package com.bytedance.ads.convert;

import android.content.Context;

import com.bytedance.applog.IAppLogInstance;

import adstub.AdCalls;

public class BDConvert {
    private static final BDConvert INSTANCE = new BDConvert();

    public static BDConvert getInstance() {
        return INSTANCE;
    }

    public void init(Context context, IAppLogInstance appLog) {
        AdCalls.add("BDConvert.init", appLog != null);
    }
}
