package com.galnotra.sdk.base.lifecycle;

import android.os.Bundle;

import com.galnotra.sdk.base.observer.ObserverCmd;
import com.galnotra.sdk.base.observer.Observables;

/**
 * Tells the SDK's observers about the app's own lifecycle events.
 */
public class AppLifecycle {

    /**
     * The app was brought up by a third-party app (for WeChat: reqType, messageAction and
     * messageExt in the bundle).
     */
    public static void notifyLaunchFromThirdParty(LaunchFrom from, Bundle bundle) {
        Observables.getInternal().notifyCmd(ObserverCmd.LAUNCH_FROM_THIRD_PARTY, from, bundle);
    }
}
