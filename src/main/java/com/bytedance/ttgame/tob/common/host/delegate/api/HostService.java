package com.bytedance.ttgame.tob.common.host.delegate.api;

import com.bytedance.ttgame.tob.common.host.delegate.api.delegate.AppLogDelegate;

/** What the host hands to its services. */
public interface HostService {
    AppLogDelegate getAppLogDelegate();
}
