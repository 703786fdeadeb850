package com.bytedance.ttgame.tob.common.host.api.internal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Extra values the game adds to every report. */
public class ExtraCapability {
    private static final Map<String, Object> REPORT_EXTRA = new ConcurrentHashMap<>();

    public static void putReportExtra(String key, Object value) {
        REPORT_EXTRA.put(key, value);
    }

    public static Map<String, ?> getReportExtra() {
        return REPORT_EXTRA;
    }
}
