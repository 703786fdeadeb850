/*
 * Exposes the AppLogDelegate; GBCommonSDK.onCreate registers a lambda returning its own delegate
 * instance.
 */
package com.bytedance.ttgame.tob.common.host.delegate.api;

import com.bytedance.ttgame.tob.common.host.delegate.api.delegate.AppLogDelegate;
import com.bytedance.ttgame.tob.framework.service.annotation.IService;

/**
 * Hands out the host's delegates.
 */
public interface HostService extends IService {
    AppLogDelegate getAppLogDelegate();
}
