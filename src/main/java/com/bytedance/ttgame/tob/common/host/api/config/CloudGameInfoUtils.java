/*
 * Copies a CloudGameInfo's params into a new HashMap, so callers can change the result without
 * touching the info.
 */
package com.bytedance.ttgame.tob.common.host.api.config;

import java.util.HashMap;
import java.util.Map;

public final class CloudGameInfoUtils {
    private CloudGameInfoUtils() {
    }

    /** The cloud-game fields to report. */
    public static Map<String, Object> getCloudGameInfoParams(CloudGameInfo info) {
        return new HashMap<>(info.params);
    }
}
