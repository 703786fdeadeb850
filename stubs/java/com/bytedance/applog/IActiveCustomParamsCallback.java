// Stand-in for ByteDance AppLog's activation params callback (not served).
package com.bytedance.applog;

import java.util.Map;

public interface IActiveCustomParamsCallback {
    Map<String, String> getParams();
}
