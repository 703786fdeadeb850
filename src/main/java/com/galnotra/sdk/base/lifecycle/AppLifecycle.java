package com.galnotra.sdk.base.lifecycle;

import android.os.Bundle;

import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.observer.ObserverCmd;
import com.galnotra.sdk.base.observer.Observables;

/**
 * Tells the SDK's observers about the app's own lifecycle events.
 */
public class AppLifecycle {
    /** A launch told before the game's observer was added (a cold start); told to it once when it is. */
    private static Object[] sHeldLaunch;

    /**
     * The app was brought up by a third-party app (for WeChat: reqType, messageAction and
     * messageExt in the bundle).
     */
    public static void notifyLaunchFromThirdParty(LaunchFrom from, Bundle bundle) {
        if (!Observables.getInternal().hasObserver(sdk.Observer.mObserver)) {
            sHeldLaunch = new Object[]{from, bundle};
        }
        Observables.getInternal().notifyCmd(ObserverCmd.LAUNCH_FROM_THIRD_PARTY, from, bundle);
    }

    /** The game's observer was added: it is told the launch that came before it. */
    public static void tellHeldLaunch(BaseObserver observer) {
        if (sHeldLaunch != null && observer == sdk.Observer.mObserver) {
            observer.onUpdate(ObserverCmd.LAUNCH_FROM_THIRD_PARTY, sHeldLaunch);
            sHeldLaunch = null;
        }
    }
}
