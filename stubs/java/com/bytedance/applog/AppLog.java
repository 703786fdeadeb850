// Stand-in for ByteDance AppLog (analytics service, not served): its instance registers the device with the SDK server's
// stand-in (at the serverUrl setting, keeping each configured URI's path), takes the ids it answers and sends events there.
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.bytedance.applog.event.IEventHandler;
import com.galnotra.sdk.base.config.SDKConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import adstub.AdCalls;

public class AppLog {
    private static final Instance INSTANCE = new Instance();
    private static String userUniqueId;

    public static IAppLogInstance getInstance() {
        return INSTANCE;
    }

    // The static calls of the attribution reporters are recorded (AdCalls) for the tests.
    public static void setEncryptAndCompress(boolean encrypt) {
        AdCalls.add("AppLog.setEncryptAndCompress", encrypt);
    }

    /**
     * The library's static init starts the default instance that getInstance returns. This stub
     * only records the call, and INSTANCE is set up only by its own init.
     */
    public static void init(Context context, InitConfig initConfig) {
        AdCalls.add("AppLog.init", initConfig.getAid(), initConfig.getChannel());
    }

    /**
     * The id is kept apart from the instance's field, whereas in the library the static setter
     * acts on the default instance.
     */
    public static void setUserUniqueID(String id) {
        userUniqueId = id;
        AdCalls.add("AppLog.setUserUniqueID", id);
    }

    /**
     * The event is only recorded and never sent, whereas the library's static call reports it
     * through the default instance.
     */
    public static void onEventV3(String event, JSONObject params) {
        AdCalls.add("AppLog.onEventV3", event, params, userUniqueId);
    }

    private static class Instance implements IAppLogInstance {
        private final ExecutorService worker = Executors.newSingleThreadExecutor();
        private final List<IDataObserver> observers = new CopyOnWriteArrayList<>();
        private final Map<String, Object> header = new ConcurrentHashMap<>();
        private final JSONArray pending = new JSONArray();
        private InitConfig config;
        private SharedPreferences prefs;
        private IActiveCustomParamsCallback activeParams;
        private volatile String did;
        private volatile String iid;
        private volatile String ssid;
        private String userUniqueId;
        private String userId;
        private boolean encryptAndCompress = true;

        @Override
        public void init(Context context, InitConfig initConfig, Activity activity) {
            config = initConfig;
            prefs = context.getSharedPreferences("applog_stand_in", Context.MODE_PRIVATE);
            if (!prefs.contains("client_udid")) {
                prefs.edit().putString("client_udid", UUID.randomUUID().toString()).apply();
            }
            worker.execute(() -> {
                did = prefs.getString("device_id", null);
                iid = prefs.getString("install_id", null);
                ssid = prefs.getString("ssid", null);
                if (did != null) {
                    for (IDataObserver observer : observers) {
                        observer.onIdLoaded(did, iid, ssid);
                    }
                }
                register(context);
            });
        }

        private void register(Context context) {
            try {
                Map<String, String> form = new HashMap<>();
                form.put("aid", config.getAid());
                form.put("channel", String.valueOf(config.getChannel()));
                form.put("package", context.getPackageName());
                form.put("client_udid", getClientUdid());
                form.put("header", new JSONObject(header).toString());
                if (activeParams != null) {
                    form.put("custom", new JSONObject(activeParams.getParams()).toString());
                }
                JSONObject answer = new JSONObject(post(config.getUriConfig().getRegisterUri(), form));
                String oldDid = did, oldIid = iid == null ? "" : iid, oldSsid = ssid == null ? "" : ssid;
                did = answer.getString("device_id");
                iid = answer.optString("install_id");
                ssid = answer.optString("ssid");
                prefs.edit().putString("device_id", did).putString("install_id", iid).putString("ssid", ssid).apply();
                for (IDataObserver observer : observers) {
                    observer.onRemoteIdGet(!did.equals(oldDid), oldDid, did, oldIid, iid, oldSsid, ssid);
                }
                sendPending();
            } catch (Exception e) {
                android.util.Log.w("AppLog", "register failed", e);
            }
        }

        private void sendPending() {
            JSONArray events;
            synchronized (pending) {
                if (did == null || pending.length() == 0) {
                    return;
                }
                events = new JSONArray();
                while (pending.length() > 0) {
                    events.put(pending.remove(0));
                }
            }
            try {
                Map<String, String> form = new HashMap<>();
                form.put("device_id", did);
                form.put("header", new JSONObject(header).toString());
                form.put("events", events.toString());
                post(config.getUriConfig().getSendUris()[0], form);
            } catch (Exception e) {
                android.util.Log.w("AppLog", "send failed", e);
            }
        }

        private String post(String uri, Map<String, String> form) throws Exception {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> entry : form.entrySet()) {
                body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            return config.getNetworkClient().post(SDKConfig.getConfigParams().getServerUrl() + Uri.parse(uri).getPath(),
                    body.toString().getBytes("UTF-8"), headers);
        }

        @Override
        public InitConfig getInitConfig() {
            return config;
        }

        @Override
        public void setActiveCustomParams(IActiveCustomParamsCallback callback) {
            activeParams = callback;
        }

        @Override
        public String getDid() {
            return did;
        }

        @Override
        public String getIid() {
            return iid;
        }

        @Override
        public String getSsid() {
            return ssid;
        }

        @Override
        public String getAppId() {
            return config == null ? null : config.getAid();
        }

        @Override
        public String getUdid() {
            return null;
        }

        @Override
        public String getClientUdid() {
            return prefs == null ? null : prefs.getString("client_udid", null);
        }

        @Override
        public String getOpenUdid() {
            return null;
        }

        @Override
        public String getUserUniqueID() {
            return userUniqueId;
        }

        @Override
        public void setUserUniqueID(String id) {
            userUniqueId = id;
        }

        @Override
        public String getUserID() {
            return userId;
        }

        @Override
        public void setUserID(long id) {
            userId = String.valueOf(id);
        }

        @Override
        public void setExternalAbVersion(String version) {
            header.put("ab_sdk_version", version);
        }

        @Override
        public void setEncryptAndCompress(boolean enable) {
            // The flag is only stored, and post always sends a plain url-encoded form. The library
            // encrypts and compresses uploads when this is on.
            encryptAndCompress = enable;
        }

        @Override
        public boolean getEncryptAndCompress() {
            return encryptAndCompress;
        }

        @Override
        public void setHeaderInfo(HashMap<String, Object> custom) {
            for (Map.Entry<String, Object> entry : custom.entrySet()) {
                if (entry.getValue() != null) {
                    header.put(entry.getKey(), entry.getValue());
                }
            }
        }

        @Override
        public String addNetCommonParams(Context context, String url, boolean isApi, Level level) {
            return did == null ? url : Uri.parse(url).buildUpon().appendQueryParameter("device_id", did)
                    .appendQueryParameter("aid", getAppId()).build().toString();
        }

        @Override
        public void putCommonParams(Context context, Map<String, String> params, boolean isApi, Level level) {
            if (did != null) {
                params.put("device_id", did);
                params.put("aid", getAppId());
            }
        }

        @Override
        public void onEventV3(String event) {
            onEventV3(event, new JSONObject());
        }

        @Override
        public void onEventV3(String event, JSONObject params) {
            onEventV3(event, params, 0);
        }

        @Override
        public void onEventV3(String event, JSONObject params, int eventType) {
            try {
                JSONObject item = new JSONObject().put("event", event).put("params", params)
                        .put("event_type", eventType).put("user_unique_id", userUniqueId)
                        .put("time", System.currentTimeMillis());
                synchronized (pending) {
                    pending.put(item);
                }
                worker.execute(this::sendPending);
            } catch (Exception e) {
                android.util.Log.w("AppLog", "event dropped", e);
            }
        }

        @Override
        public void flush() {
            worker.execute(this::sendPending);
        }

        @Override
        public void setUserAgent(String ua) {
            header.put("user_agent", ua);
        }

        @Override
        public void addDataObserver(IDataObserver observer) {
            observers.add(observer);
        }

        /**
         * Session hooks and the event handler below are dropped here. The library calls them as
         * sessions and events occur.
         */
        @Override
        public void addSessionHook(ISessionObserver hook) {
        }

        @Override
        public void setEventHandler(IEventHandler handler) {
        }
    }
}
