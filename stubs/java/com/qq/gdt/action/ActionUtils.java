// Stand-in for the GDT action SDK's standard actions (ad attribution service, not served): records them.
package com.qq.gdt.action;

import adstub.AdCalls;

public class ActionUtils {
    public static void onRegister(String method, boolean success) {
        AdCalls.add("ActionUtils.onRegister", method, success);
    }

    public static void onLogin(String method, boolean success) {
        AdCalls.add("ActionUtils.onLogin", method, success);
    }

    public static void onPurchase(String type, String name, String id, int num, String channel,
            String currency, int value, boolean success) {
        AdCalls.add("ActionUtils.onPurchase", type, id, num, currency, value, success);
    }
}
