package com.galnotra.sdk.core.async;

/**
 * The result of an asynchronous call: a value, or an error with its code, message and extra.
 */
public abstract class SimpleResultCallback<T, E> {
    public abstract void onSuccess(T result);

    public abstract void onError(int code, String msg, E extra);
}
