// Stand-in for ByteDance's AppLog SDK (not served): called members only.
package com.bytedance.applog;

public interface ISessionObserver {
    void onSessionStart(long id, String sessionId);
}
