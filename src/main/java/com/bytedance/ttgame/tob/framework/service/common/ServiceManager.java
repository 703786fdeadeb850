package com.bytedance.ttgame.tob.framework.service.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The host's service registry: GBCommonSDK.onCreate registers each service under its interface.
 */
public final class ServiceManager {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    private ServiceManager() {
    }

    public static <T> void registerService(Class<T> clazz, T service) {
        SERVICES.put(clazz, service);
    }

    /** The service registered under this interface, or null. */
    public static <T> T getService(Class<T> clazz) {
        return clazz.cast(SERVICES.get(clazz));
    }
}
