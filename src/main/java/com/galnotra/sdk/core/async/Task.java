package com.galnotra.sdk.core.async;

/**
 * An asynchronous SDK call under way.
 */
public interface Task {
}
