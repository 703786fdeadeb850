// Stand-in for ByteDance's AppLog SDK (not served): registers the device with the register URI
// (the ids come from its answer), sends each event with the header to the first send URI.
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bytedance.applog.event.IEventHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppLog implements IAppLogInstance {
    private static final String TAG = "AppLog";
    private static final AppLog INSTANCE = new AppLog();

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final List<IDataObserver> observers = new CopyOnWriteArrayList<>();
    private final Map<String, Object> header = new ConcurrentHashMap<>();
    private final JSONArray pending = new JSONArray();
    private InitConfig config;
    private SharedPreferences sp;
    private IActiveCustomParamsCallback activeParams;
    private IEventHandler eventHandler;
    private volatile String did;
    private volatile String iid;
    private volatile String ssid;
    private String uniqueId;
    private long userId;
    private boolean encryptAndCompress = true;

    public static IAppLogInstance getInstance() {
        return INSTANCE;
    }

    @Override
    public synchronized void init(Context context, InitConfig initConfig, Activity activity) {
        config = initConfig;
        sp = context.getApplicationContext().getSharedPreferences("applog_stand_in", Context.MODE_PRIVATE);
        if (sp.getString("client_udid", null) == null) {
            sp.edit().putString("client_udid", UUID.randomUUID().toString()).apply();
        }
        did = sp.getString("device_id", null);
        iid = sp.getString("install_id", null);
        ssid = sp.getString("ssid", null);
        if (did != null) {
            final String d = did, i = iid, s = ssid;
            for (IDataObserver o : observers) o.onIdLoaded(d, i, s);
        } else {
            worker.execute(this::register);
        }
    }

    private void register() {
        try {
            Map<String, String> form = new HashMap<>();
            form.put("aid", config.getAid());
            form.put("channel", String.valueOf(config.getChannel()));
            form.put("client_udid", getClientUdid());
            form.put("header", new JSONObject(header).toString());
            if (activeParams != null) {
                form.put("active_params", new JSONObject(activeParams.getParams()).toString());
            }
            JSONObject answer = new JSONObject(config.getNetworkClient().post(config.getUriConfig().getRegisterUri(), form));
            did = answer.getString("device_id");
            iid = answer.optString("install_id");
            ssid = answer.optString("ssid");
            sp.edit().putString("device_id", did).putString("install_id", iid).putString("ssid", ssid).apply();
            for (IDataObserver o : observers) o.onRemoteIdGet(true, null, did, "", iid, "", ssid);
        } catch (Exception e) {
            Log.w(TAG, "device register failed, retry in 5s", e);
            new Handler(Looper.getMainLooper()).postDelayed(() -> worker.execute(this::register), 5000);
        }
    }

    @Override
    public void onEventV3(String event, JSONObject params, int eventType) {
        if (eventHandler != null) eventHandler.onReceive(event, params);
        try {
            synchronized (pending) {
                pending.put(new JSONObject().put("event", event).put("params", params == null ? new JSONObject() : params)
                        .put("event_type", eventType).put("user_unique_id", uniqueId == null ? "" : uniqueId));
            }
        } catch (Exception e) {
            Log.w(TAG, "event dropped", e);
        }
        flush();
    }

    @Override
    public void flush() {
        if (config == null || config.getUriConfig() == null || config.getUriConfig().getSendUris() == null) {
            return;
        }
        worker.execute(() -> {
            String events;
            synchronized (pending) {
                if (pending.length() == 0) return;
                events = pending.toString();
                while (pending.length() > 0) pending.remove(0);
            }
            try {
                Map<String, String> form = new HashMap<>();
                form.put("device_id", String.valueOf(did));
                form.put("header", new JSONObject(header).toString());
                form.put("events", events);
                config.getNetworkClient().post(config.getUriConfig().getSendUris()[0], form);
            } catch (Exception e) {
                Log.w(TAG, "send events failed", e);
            }
        });
    }

    @Override public void onEventV3(String event) { onEventV3(event, new JSONObject(), 0); }
    @Override public void onEventV3(String event, JSONObject params) { onEventV3(event, params, 0); }
    @Override public InitConfig getInitConfig() { return config; }
    @Override public void setActiveCustomParams(IActiveCustomParamsCallback callback) { activeParams = callback; }
    @Override public String getDid() { return did; }
    @Override public String getIid() { return iid; }
    @Override public String getSsid() { return ssid; }
    @Override public String getAppId() { return config == null ? null : config.getAid(); }
    @Override public String getUdid() { return null; }
    @Override public String getClientUdid() { return sp == null ? null : sp.getString("client_udid", null); }
    @Override public String getUserUniqueID() { return uniqueId; }
    @Override public String getOpenUdid() { return getClientUdid(); }
    @Override public String getUserID() { return String.valueOf(userId); }
    @Override public void setUserUniqueID(String id) { uniqueId = id; }
    @Override public void setUserID(long id) { userId = id; }
    @Override public void setExternalAbVersion(String version) { header.put("ab_sdk_version", version); }
    @Override public void setEncryptAndCompress(boolean value) { encryptAndCompress = value; }
    @Override public boolean getEncryptAndCompress() { return encryptAndCompress; }
    @Override public void setUserAgent(String ua) { header.put("user_agent", ua); }
    @Override public void addDataObserver(IDataObserver observer) { observers.add(observer); }
    @Override public void addSessionHook(ISessionObserver hook) { }
    @Override public void setEventHandler(IEventHandler handler) { eventHandler = handler; }

    @Override
    public void setHeaderInfo(HashMap<String, Object> custom) {
        for (Map.Entry<String, Object> e : custom.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) header.put(e.getKey(), e.getValue());
        }
    }

    @Override
    public String addNetCommonParams(Context context, String url, boolean isApi, Level level) {
        return Uri.parse(url).buildUpon().appendQueryParameter("device_id", String.valueOf(did))
                .appendQueryParameter("aid", String.valueOf(getAppId())).build().toString();
    }

    @Override
    public void putCommonParams(Context context, Map<String, String> params, boolean isApi, Level level) {
        params.put("device_id", String.valueOf(did));
        params.put("aid", String.valueOf(getAppId()));
    }
}
