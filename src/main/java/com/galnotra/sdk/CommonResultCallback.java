package com.galnotra.sdk;

/**
 * The result of an SDK call: whether it worked, a code, and a message or value.
 */
public interface CommonResultCallback {
    void onResult(boolean success, int code, String msg);
}
