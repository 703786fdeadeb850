// Stand-in for the carrier one-key login SDK (not served): listener as the login page calls it.
package com.chuanglan.shanyan_sdk.listener;

/** type 1: privacy link, 2: check box, 3: login button; code 1 when the box is ticked, else 0. */
public interface ActionListener {
    void ActionListner(int type, int code, String message);
}
