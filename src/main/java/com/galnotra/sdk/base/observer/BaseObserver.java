package com.galnotra.sdk.base.observer;

/**
 * An observer of the SDK's commands, registered in {@link Observables}.
 */
public abstract class BaseObserver {
    public abstract void onUpdate(int cmd, Object[] params);
}
