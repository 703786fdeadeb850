// Stand-in for ByteDance AppLog's pluggable HTTP client (not served): AppLog sends its requests through it.
package com.bytedance.applog.network;

import java.util.Map;

public interface INetworkClient {
    String post(String url, byte[] body, Map<String, String> headers) throws Exception;
}
