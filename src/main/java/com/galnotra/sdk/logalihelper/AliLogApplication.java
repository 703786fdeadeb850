package com.galnotra.sdk.logalihelper;

import com.galnotra.sdk.logalihelper.contant.LogType;

import java.util.EnumSet;
import java.util.Set;

/**
 * The SDK's log report switches, by log type.
 */
public class AliLogApplication {
    private static final AliLogApplication sInstance = new AliLogApplication();
    private final Set<LogType> mEnabled = EnumSet.noneOf(LogType.class);

    public static AliLogApplication getInstance() {
        return sInstance;
    }

    public synchronized void enableLogReport(LogType type, boolean enable) {
        if (enable) {
            mEnabled.add(type);
        } else {
            mEnabled.remove(type);
        }
    }
}
