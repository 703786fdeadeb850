// Stand-in for the carrier one-key login SDK (not served): listener as the login page calls it.
package com.chuanglan.shanyan_sdk.listener;

public interface GetPhoneInfoListener {
    void getPhoneInfoStatus(int code, String result);
}
