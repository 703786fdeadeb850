// Stand-in for ByteDance AppLog's session observer type (not served).
package com.bytedance.applog;

public interface ISessionObserver {
}
