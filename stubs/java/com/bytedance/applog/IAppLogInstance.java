// Stand-in for ByteDance AppLog's instance type (not served).
package com.bytedance.applog;

public interface IAppLogInstance {
}
