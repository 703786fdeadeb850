// Stand-in for ByteDance AppLog's game event helper (not served): records what it is given.
package com.bytedance.applog.game;

import adstub.AdCalls;

public class GameReportHelper {
    public static void onEventRegister(String method, boolean success) {
        AdCalls.add("GameReportHelper.onEventRegister", method, success);
    }

    public static void onEventLogin(String method, boolean success) {
        AdCalls.add("GameReportHelper.onEventLogin", method, success);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
            String currency, boolean success, int amount) {
        AdCalls.add("GameReportHelper.onEventPurchase", type, id, num, currency, success, amount);
    }
}
