// Stand-in for the GDT action SDK (ad attribution service, not served): records what it is given.
package com.qq.gdt.action;

import android.content.Context;

import org.json.JSONObject;

import adstub.AdCalls;

public class GDTAction {
    public static void init(Context context, String actionSetId, String secretKey, String extra) {
        AdCalls.add("GDTAction.init", actionSetId, secretKey);
    }

    public static void start() {
        AdCalls.add("GDTAction.start");
    }

    public static void logAction(String action) {
        AdCalls.add("GDTAction.logAction", action);
    }

    public static void logAction(String action, JSONObject params) {
        AdCalls.add("GDTAction.logAction", action, params);
    }
}
