package com.galnotra.sdk.core.async;

/**
 * Receives the {@link CallResult} of an asynchronous SDK call.
 */
public interface ResultCallback<T, E> {
    void onComplete(CallResult<T> result);
}
