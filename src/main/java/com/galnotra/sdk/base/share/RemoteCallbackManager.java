/*
 * Holds pending SDKRemoteCallback objects under generated string keys, so that a result arriving
 * later can be sent back to the code that asked for it. registerRemoteCallback stores a callback
 * and returns its key. callbackRemote removes the entry for that key and invokes the callback. One
 * process-wide instance is shared through a lazily created holder, and key generation and removal
 * are serialised by one ReentrantLock.
 */
package com.galnotra.sdk.base.share;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.galnotra.sdk.base.service.SDKRemoteCallback;
import com.galnotra.sdk.common.util.LLog;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class RemoteCallbackManager {

    private static final String TAG = "LilithShareCallbackManager";

    /**
     * The nested class is initialised only on the first getInstance call, and JVM class
     * initialisation makes that creation happen once.
     */
    private static class SingletonHolder {

        private static final RemoteCallbackManager INSTANCE = new RemoteCallbackManager();
    }

    public static RemoteCallbackManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The map is concurrent, but the lock keeps the scan-then-put in registerRemoteCallback
     * atomic, so two registrations in the same millisecond cannot get the same key.
     */
    private final Lock mCallbackLock = new ReentrantLock();
    private final Map<String, SDKRemoteCallback> mCallbackMap = new ConcurrentHashMap<>();


    /**
     * Returns null for a null callback. Otherwise the key is "<millis>_<n>", where n is one more
     * than the highest counter already stored for the current millisecond. With "1700_1" and
     * "1700_2" present at time 1700, the new key is "1700_3". In a fresh millisecond, the key is
     * "1700_1".
     */
    public String registerRemoteCallback(SDKRemoteCallback callback) {
        mCallbackLock.lock();
        String result = null;
        try {
            if (callback != null) {
                long currentTime = System.currentTimeMillis();
                int count = 0;
                Iterator<String> iterator = mCallbackMap.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Pair<Long, Integer> tuple = parseRemoteCallbackKey(key);
                    // Keys that fail to parse yield null and are skipped. tuple.first is unboxed,
                    // so the comparison is numeric.
                    if (tuple != null && tuple.first == currentTime) {
                        if (count < tuple.second) {
                            count = tuple.second;
                        }
                    }
                }
                count++;
                String callbackKey = currentTime + "_" + count;
                mCallbackMap.put(callbackKey, callback);
                result = callbackKey;
            }
        } finally {
            mCallbackLock.unlock();
        }
        return result;
    }


    /**
     * Removing the entry means a key can be retrieved once. A second call, or an unknown key,
     * returns null.
     */
    public SDKRemoteCallback popRemoteCallback(String callbackKey) {
        mCallbackLock.lock();
        try {
            return mCallbackMap.remove(callbackKey);
        } finally {
            mCallbackLock.unlock();
        }
    }

    public void callbackRemote(String callbackKey, boolean status, int errCode, Bundle bundle) {
        // An unknown key does nothing. The entry is removed under the lock before the callback
        // runs, so a key is answered once; the callback runs outside the lock.
        SDKRemoteCallback callback = popRemoteCallback(callbackKey);
        if (callback != null) {
            try {
                callback.onResult(status, errCode, bundle);
            } catch (Exception e) {
                // An exception from the callback is logged and swallowed, so it does not reach the
                // caller of callbackRemote.
                LLog.w(TAG, "callbackRemote:", e);
            }
        }
    }

    /**
     * Returns null for an empty key, for a key with fewer than two underscore-separated parts, or
     * for parts that are not numbers. Parts after the second are ignored.
     */
    private Pair<Long, Integer> parseRemoteCallbackKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        String[] valueArray = key.split("_");
        if (valueArray != null && valueArray.length >= 2) {
            try {
                return new Pair(Long.parseLong(valueArray[0]), Integer.parseInt(valueArray[1]));
            } catch (NumberFormatException e) {
                LLog.w(TAG, "parseRemoteCallbackKey:", e);
            }
        }
        return null;
    }
}
