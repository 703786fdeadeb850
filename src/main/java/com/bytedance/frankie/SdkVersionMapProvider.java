/*
 * Supplies a map of String keys to String version values when asked.
 */
package com.bytedance.frankie;

import java.util.Map;

public interface SdkVersionMapProvider {
    Map<String, String> getSdkVersionMap();
}
