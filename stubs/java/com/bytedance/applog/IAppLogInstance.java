// Stand-in for ByteDance AppLog's instance API (not served).
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;

import com.bytedance.applog.event.IEventHandler;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public interface IAppLogInstance {
    void init(Context context, InitConfig config, Activity activity);

    InitConfig getInitConfig();

    void setActiveCustomParams(IActiveCustomParamsCallback callback);

    String getDid();

    String getIid();

    String getSsid();

    String getAppId();

    String getUdid();

    String getClientUdid();

    String getOpenUdid();

    String getUserUniqueID();

    void setUserUniqueID(String id);

    String getUserID();

    void setUserID(long id);

    void setExternalAbVersion(String version);

    void setEncryptAndCompress(boolean enable);

    boolean getEncryptAndCompress();

    void setHeaderInfo(HashMap<String, Object> custom);

    String addNetCommonParams(Context context, String url, boolean isApi, Level level);

    void putCommonParams(Context context, Map<String, String> params, boolean isApi, Level level);

    void onEventV3(String event);

    void onEventV3(String event, JSONObject params);

    void onEventV3(String event, JSONObject params, int eventType);

    void flush();

    void setUserAgent(String ua);

    void addDataObserver(IDataObserver observer);

    void addSessionHook(ISessionObserver hook);

    void setEventHandler(IEventHandler handler);
}
