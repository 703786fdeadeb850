// Stand-in for ByteDance's AppLog SDK (not served): called members only.
package com.bytedance.applog;

public enum Level { L0, L1 }
