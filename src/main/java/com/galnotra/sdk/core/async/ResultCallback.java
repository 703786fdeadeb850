package com.galnotra.sdk.core.async;

/**
 * Receives the {@link CallResult} of an asynchronous SDK call on the UI thread.
 */
public interface ResultCallback<T, E> {
    void onResult(CallResult<T> result);
}
