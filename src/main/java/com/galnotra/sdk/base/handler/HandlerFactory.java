/*
 * Lazily creates one instance per handler class and returns the same instance on every later call.
 */
package com.galnotra.sdk.base.handler;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one instance of each protocol handler.
 */
public class HandlerFactory {
    private static final Map<Class<?>, Object> sHandlers = new HashMap<>();

    /**
     * synchronized, so two threads asking for the same class at once still get a single instance.
     */
    public static synchronized <T extends BaseProtoHandler> T get(Class<T> clazz) {
        Object handler = sHandlers.get(clazz);
        if (handler == null) {
            try {
                // The handler class needs a no-argument constructor. Without one, the reflective
                // call fails.
                handler = clazz.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + clazz.getName(), e);
            }
            sHandlers.put(clazz, handler);
        }
        // cast cannot fail, because each entry is stored under its own class key.
        return clazz.cast(handler);
    }
}
