package com.bytedance.ttgame.tob.common.host.api.internal;

import java.util.Map;

/**
 * Extra report fields a game hands the host; none unless set.
 */
public final class ExtraCapability {
    private static volatile Map<String, ?> sReportExtra;

    private ExtraCapability() {
    }

    public static Map<String, ?> getReportExtra() {
        return sReportExtra;
    }
}
