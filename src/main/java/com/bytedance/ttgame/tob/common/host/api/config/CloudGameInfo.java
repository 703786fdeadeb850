package com.bytedance.ttgame.tob.common.host.api.config;

import java.util.HashMap;
import java.util.Map;

/**
 * What a cloud-game launch tells the host about itself.
 */
public class CloudGameInfo {
    final Map<String, Object> params = new HashMap<>();
}
