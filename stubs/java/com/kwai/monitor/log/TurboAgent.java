// Stand-in for the Kuaishou Turbo conversion SDK (ad attribution service, not served): records what it is given.
package com.kwai.monitor.log;

import android.app.Activity;

import adstub.AdCalls;

public class TurboAgent {
    private static TurboConfig config;

    public static void init(TurboConfig turboConfig) {
        config = turboConfig;
        AdCalls.add("TurboAgent.init", turboConfig.appId, turboConfig.appName, turboConfig.channel);
    }

    private static void event(String name, Object... args) {
        if (config == null) {
            throw new IllegalStateException("TurboAgent not initialised");
        }
        AdCalls.add("TurboAgent." + name, args);
    }

    public static void onAppActive() {
        event("onAppActive");
    }

    public static void onRegister() {
        event("onRegister");
    }

    public static void onNextDayStay() {
        event("onNextDayStay");
    }

    public static void onWeekStay() {
        event("onWeekStay");
    }

    public static void onGameUpgradeRole(int level) {
        event("onGameUpgradeRole", level);
    }

    public static void onGameCreateRole(String roleId) {
        event("onGameCreateRole", roleId);
    }

    public static void reportMainCityUpgrade(int level) {
        event("reportMainCityUpgrade", level);
    }

    public static void reportKeyPathOptimization(String path) {
        event("reportKeyPathOptimization", path);
    }

    public static void onPay(double amount) {
        event("onPay", amount);
    }

    public static void onPageResume(Activity activity) {
        event("onPageResume", activity.getClass().getSimpleName());
    }

    public static void onPagePause(Activity activity) {
        event("onPagePause", activity.getClass().getSimpleName());
    }
}
