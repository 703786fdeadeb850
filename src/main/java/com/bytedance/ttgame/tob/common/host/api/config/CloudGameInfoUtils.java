package com.bytedance.ttgame.tob.common.host.api.config;

import java.util.HashMap;
import java.util.Map;

public class CloudGameInfoUtils {
    /** The header params of a cloud-game run; empty fields are left out. */
    public static Map<String, Object> getCloudGameInfoParams(CloudGameInfo info) {
        Map<String, Object> params = new HashMap<>();
        if (info != null && info.cloudGameId != null && !info.cloudGameId.isEmpty()) {
            params.put("cloud_game_id", info.cloudGameId);
        }
        if (info != null && info.cloudGameChannel != null && !info.cloudGameChannel.isEmpty()) {
            params.put("cloud_game_channel", info.cloudGameChannel);
        }
        return params;
    }
}
