/*
 * Sends form-encoded HTTP requests through HttpURLConnection and wraps the status code and body
 * text in a Response. postHttpsRequestSync encodes a map as a form, puts the configured serverUrl
 * in front of the path and hands off to requestSync. postHttpsRequest runs the same call on the
 * short-task executor and posts the Response to the UI handler. RequestParamsWrapper is a separate
 * step: callers merge the common parameters into their own map before posting. Encoding and
 * connection errors come back as code -1 with the exception's text instead of being thrown.
 */
package com.galnotra.sdk.base.network;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.common.util.LLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts the SDK's requests as forms to the SDK server named by the settings' serverUrl.
 */
public class HttpsEngine {
    private static final String TAG = "HttpsEngine";
    /**
     * Applied to connecting and to reading alike; a timeout comes back as code -1.
     */
    private static final int TIMEOUT_MS = 10000;
    private static final HttpsEngine sInstance = new HttpsEngine();

    public interface Callback {
        void onResponse(Response response);
    }

    public static HttpsEngine getInstance() {
        return sInstance;
    }

    private final RequestParamsWrapper mRequestParamsWrapper = new RequestParamsWrapper();

    public RequestParamsWrapper getRequestParamsWrapper() {
        return mRequestParamsWrapper;
    }

    /**
     * Adds the SDK's common request parameters (app, game, channel, environment, locale) to a request's own.
     */
    public static class RequestParamsWrapper {
        /**
         * Puts in the common keys first and then copies the request's own map over them, so a
         * request key such as locale wins over the SDK value. A null map gives just the five
         * common keys.
         */
        public Map<String, String> wrapRequestParams(Map<String, String> params) {
            Map<String, String> wrapped = new HashMap<>();
            wrapped.put("app_id", SDKConfig.getConfigParams().getAppId());
            wrapped.put("game_id", SDKConfig.getConfigParams().getGameId());
            wrapped.put("channel_id", SDKConfig.getConfigParams().getChannelId());
            wrapped.put("env_id", String.valueOf(SDKConfig.getEnvId()));
            wrapped.put("locale", SDKConfig.getLocale().toString());
            if (params != null) {
                wrapped.putAll(params);
            }
            return wrapped;
        }
    }

    public Response postHttpsRequestSync(String path, Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        try {
            // Each key and value is URL-encoded as UTF-8 and the pairs are joined with &, so {a=1,
            // b=x y} gives a=1&b=x+y in the map's iteration order. A null value becomes the text
            // null through String.valueOf.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (Exception e) {
            // An encoding error, or a null map, returns code -1 before any connection is opened.
            return new Response(-1, e.toString());
        }
        // The path is appended to serverUrl as plain text, so it needs its own leading slash, as
        // the SDK's paths have.
        return requestSync(SDKConfig.getConfigParams().getServerUrl() + path, "POST", body.toString());
    }

    /**
     * Sends a form to any URL: as the query of a GET, else as the body of the given method.
     */
    public Response requestSync(String url, String method, String form) {
        HttpURLConnection connection = null;
        boolean get = "GET".equalsIgnoreCase(method);
        try {
            // For GET the form becomes the query after ?; an empty form leaves the URL unchanged.
            connection = (HttpURLConnection) new URL(get && !form.isEmpty() ? url + "?" + form : url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Uppercased with Locale.ROOT so that a lowercase method name works whatever the
            // device language.
            connection.setRequestMethod(method.toUpperCase(java.util.Locale.ROOT));
            if (!get) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The body has to be written before getResponseCode, because asking for the code
                // sends the request.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // A status of 400 or above has its body in the error stream. That stream may be null,
            // and then the loop reads nothing and the message is empty.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream; this loop also stops on 0.
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            // Any status is returned as it is; only isSuccess tells a 200 apart from the rest.
            return new Response(code, bytes.toString("UTF-8"));
        } catch (Exception e) {
            LLog.w(TAG, "request " + url + " failed", e);
            return new Response(-1, e.toString());
        } finally {
            if (connection != null) {
                // Runs on success and on failure alike.
                connection.disconnect();
            }
        }
    }

    /**
     * Sends the request in the background and answers on the UI thread.
     */
    public void postHttpsRequest(String path, Map<String, String> params, Callback callback) {
        // The request never runs on the caller's thread. The callback always runs on the UI
        // handler, also when the code is -1.
        SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(() -> {
            Response response = postHttpsRequestSync(path, params);
            ThreadManager.getUIHandler().post(() -> callback.onResponse(response));
        });
    }

    public static class Response {
        private final int mCode;
        private final String mResponseMsg;

        Response(int code, String responseMsg) {
            mCode = code;
            mResponseMsg = responseMsg;
        }

        public boolean isSuccess() {
            // Only exactly 200 counts as success; a 201, a 204 or the -1 of a failed call does
            // not.
            return mCode == HttpURLConnection.HTTP_OK;
        }

        public int getCode() {
            return mCode;
        }

        public String getResponseMsg() {
            return mResponseMsg;
        }
    }
}
