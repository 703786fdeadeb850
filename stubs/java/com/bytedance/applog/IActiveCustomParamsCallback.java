// Stand-in for ByteDance's AppLog SDK (not served): called members only.
package com.bytedance.applog;

import java.util.Map;

public interface IActiveCustomParamsCallback {
    Map<String, String> getParams();
}
