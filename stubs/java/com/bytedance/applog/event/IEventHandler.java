// Stand-in for ByteDance AppLog's event handler type (not served).
package com.bytedance.applog.event;

public interface IEventHandler {
}
