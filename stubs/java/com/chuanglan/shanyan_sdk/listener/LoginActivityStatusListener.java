// Stand-in for the carrier one-key login SDK (not served): listener as the login page calls it.
package com.chuanglan.shanyan_sdk.listener;

import android.app.Activity;

public interface LoginActivityStatusListener {
    void onActivityCreated(Activity activity);

    void onActivityDestroyed(Activity activity);
}
