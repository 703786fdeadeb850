/*
 * Java contract the host uses to reach AppLog. It covers setup with AppLog's own InitConfig,
 * identifier getters, common request parameters, AppLog observers and handlers, and event
 * reporting. GBCommonSDK.onCreate registers one AppLogDelegateImplMultiInstance for it and returns
 * that same object from HostService. GBCommonSDK.init reads getDid from it to decide whether init
 * has already succeeded. CommonCoreData.sendLog reports through the two-argument onEventV3.
 */
package com.bytedance.ttgame.tob.common.host.delegate.api.delegate;

import android.app.Activity;
import android.content.Context;

import com.bytedance.applog.IActiveCustomParamsCallback;
import com.bytedance.applog.IDataObserver;
import com.bytedance.applog.ISessionObserver;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.Level;
import com.bytedance.applog.event.IEventHandler;
import com.bytedance.ttgame.tob.framework.service.annotation.IService;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's access to AppLog.
 */
public interface AppLogDelegate extends IService {
    /**
     * InitConfig here is com.bytedance.applog.InitConfig, not the host's class of the same simple
     * name.
     */
    void init(Context context, InitConfig config, Activity resumeActivity);

    InitConfig getInitConfig();

    void setActiveCustomParams(IActiveCustomParamsCallback callback);

    /**
     * GBCommonSDK.init takes a non-empty result as AppLog being ready, and an empty string sends
     * it down the full init path.
     */
    String getDid();

    String getIid();

    String getSsid();

    String getAppId();

    String getUdid();

    String getClientUdid();

    void setUserUniqueID(String id);

    String getUserUniqueID();

    String getOpenUdid();

    void setUserID(long id);

    String getUserID();

    void setExternalAbVersion(String version);

    void setEncryptAndCompress(boolean encryptAndCompress);

    boolean getEncryptAndCompress();

    /**
     * Takes any Map, whereas IAppLogService.setHeaderInfo requires a HashMap.
     */
    void setHeaderInfo(Map<String, Object> custom);

    /**
     * Returns the URL with common parameters added. The Context and AppLog Level arguments are
     * absent from IAppLogService.addCommonParams.
     */
    String addNetCommonParams(Context context, String url, boolean isApi, Level level);

    /**
     * Fills the caller's params map in place.
     */
    void putCommonParams(Context context, Map<String, String> params, boolean isApi, Level level);

    /**
     * Three overloads follow: name only, name with params, and name with params and an event type.
     * CommonCoreData.sendLog always uses the second with a non-null JSONObject.
     */
    void onEventV3(String event);

    void onEventV3(String event, JSONObject params);

    void onEventV3(String event, JSONObject jsonObject, int eventType);

    void flush();

    void setUserAgent(String ua);

    /**
     * The observer, session hook and event handler are AppLog library types passed straight
     * through.
     */
    void addDataObserver(IDataObserver dataObserver);

    void addSessionHook(ISessionObserver hook);

    void setEventHandler(IEventHandler handler);

    void onEventRegister(String method, boolean isSuccess);

    void onEventLogin(String method, boolean isSuccess);

    void onEventAccessAccount(String accountType, boolean isSuccess);

    void onEventCreateGameRole(String gameRoleId);

    void onEventViewContent(String contentType, String contentName, String contentId);

    void onEventAddToFavorite(String contentType, String contentName, String contentId, int contentNumber,
                              boolean isSuccess);

    void onEventAddCart(String contentType, String contentName, String contentId, int contentNumber,
                        boolean isSuccess);

    void onEventQuest(String questId, String questType, String questName, int questNo, boolean isSuccess,
                      String description);

    void onEventUpdateLevel(int level);

    void onEventAccessPaymentChannel(String paymentChannel, boolean isSuccess);

    void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,
                         String paymentChannel, String currency, boolean isSuccess, int currencyAmount);

    void onEventCheckOut(String contentType, String contentName, String contentId, int contentNumber,
                         boolean isVirtualCurrency, String virtualCurrency, String currency, boolean isSuccess,
                         int currencyAmount);

    /**
     * otherParams is a HashMap here and in startPlay, endPlay, getCoins and costCoins.
     */
    void levelUp(int lev, int getExp, String method, int aflev, HashMap<String, Object> otherParams);

    void startPlay(String ectypeName, HashMap<String, Object> otherParams);

    void endPlay(String ectypeName, String result, int duration, HashMap<String, Object> otherParams);

    void getCoins(String coinType, String method, int coinNum, HashMap<String, Object> otherParams);

    void costCoins(String coinType, String method, int coinNum, HashMap<String, Object> otherParams);
}
