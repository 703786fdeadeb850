// Stand-in for ByteDance's AppLog SDK (not served): called members only.
package com.bytedance.applog.network;

import java.util.Map;

public interface INetworkClient {
    String post(String url, Map<String, String> form) throws Exception;
}
