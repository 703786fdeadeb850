/*
 * Stores one provider per interface class in a ConcurrentHashMap, and putting a second provider
 * for the same class replaces the first. get returns null when nothing is registered and otherwise
 * casts the service to the requested class.
 */
package com.galnotra.sdk.base.spi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The services that the SDK's modules register, by their interface.
 */
public class ServiceManager {
    public static final ServiceManager instance = new ServiceManager();
    private final Map<Class<?>, ServiceProvider<?>> mProviders = new ConcurrentHashMap<>();

    public static ServiceManager getInstance() {
        return instance;
    }

    public void put(ServiceProvider<?> provider) {
        mProviders.put(provider.getClazz(), provider);
    }

    public <T> T get(Class<T> clazz) {
        ServiceProvider<?> provider = mProviders.get(clazz);
        return provider == null ? null : clazz.cast(provider.getService());
    }
}
