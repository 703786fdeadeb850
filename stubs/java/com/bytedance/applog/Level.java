// Stand-in for ByteDance AppLog's common-params level (not served).
package com.bytedance.applog;

public enum Level {
    L0
}
