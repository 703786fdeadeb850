package com.galnotra.sdk.base.handler;

import com.galnotra.sdk.base.network.JsonResponse;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A handler of one SDK server protocol. Every answer of the server is also handed to the global
 * protocol result listeners (for example to notice an expired token).
 */
public abstract class BaseProtoHandler {

    public interface ProtoResultListener {
        void onProtoResult(Map<String, String> reqParams, JsonResponse response);
    }

    private static final CopyOnWriteArrayList<ProtoResultListener> sProtoResultListeners = new CopyOnWriteArrayList<>();

    public static void addProtoResultListener(ProtoResultListener listener) {
        sProtoResultListeners.addIfAbsent(listener);
    }

    public static void callProtoResultListeners(Map<String, String> reqParams, JsonResponse response) {
        if (response == null) {
            return;
        }
        for (ProtoResultListener listener : sProtoResultListeners) {
            listener.onProtoResult(reqParams, response);
        }
    }
}
