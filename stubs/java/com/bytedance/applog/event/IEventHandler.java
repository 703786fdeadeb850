// Stand-in for ByteDance's AppLog SDK (not served): called members only.
package com.bytedance.applog.event;

import org.json.JSONObject;

public interface IEventHandler {
    void onReceive(String event, JSONObject params);
}
