package com.bytedance.ttgame.tob.common.host.base.api.core;

import com.bytedance.ttgame.tob.framework.service.annotation.IService;

public interface IPluginService extends IService {
    /** The class from the host or a loaded plugin, or null. */
    Class<?> loadClass(String className);

    boolean isPluginSdk();

    boolean isLoadedPlugin(String pkgName);
}
