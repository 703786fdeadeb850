package com.galnotra.sdk.core.async;

/**
 * A task whose outcome goes to the callback it holds.
 */
public class ValueHolderTask implements Task {
    private final ResultCallback<?, ?> mCallback;

    public ValueHolderTask(ResultCallback<?, ?> callback) {
        mCallback = callback;
    }
}
