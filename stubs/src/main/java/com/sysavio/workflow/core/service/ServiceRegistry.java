/*
 * Stand-in for the Sysavio workflow host's API, which cannot be had here: only the members that the
 * adaptor and the example call.
 */
package com.sysavio.workflow.core.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The host's services, found by the type they serve. */
public class ServiceRegistry {
    private static final ServiceRegistry DEFAULT = new ServiceRegistry();

    private final Map<Class<?>, Object> services = new ConcurrentHashMap<Class<?>, Object>();

    public static ServiceRegistry getDefault() {
        return DEFAULT;
    }

    public <T> void register(Class<T> type, T service) {
        services.put(type, service);
    }

    public Object lookup(Class<?> type) {
        return services.get(type);
    }
}
