package com.bytedance.ttgame.tob.framework.service.common;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The host's service registry: one implementation per service type, each from a module. */
public class ServiceManager {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();
    private static final Set<String> MODULES = new LinkedHashSet<>();

    public static synchronized <T> void registerService(String module, Class<T> clazz, T impl) {
        SERVICES.put(clazz, impl);
        MODULES.add(module);
    }

    /** The service registered for the type, or null. */
    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        return clazz == null ? null : (T) SERVICES.get(clazz);
    }

    /** The modules that registered services, in registration order. */
    public static synchronized Set<String> getModules() {
        return new LinkedHashSet<>(MODULES);
    }
}
