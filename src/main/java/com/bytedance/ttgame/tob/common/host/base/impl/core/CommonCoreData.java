/*
 * Singleton ICoreDataService. init keeps the application context and swaps the default HostConfig
 * for one parsed from the config.json asset, and the config-backed getters read that object. The
 * other getters return fixed values: null, zero, fresh empty maps, the hardcoded host version, and
 * a launch id made when the class loads. The init switches sit in a volatile field written through
 * setInitSwitchData. sendLog and needRequestDataLinkSwitch are helpers over the registered
 * AppLogDelegate and the components string.
 */
package com.bytedance.ttgame.tob.common.host.base.impl.core;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.ttgame.tob.common.host.api.config.HostConfig;
import com.bytedance.ttgame.tob.common.host.api.config.InitConfig;
import com.bytedance.ttgame.tob.common.host.api.config.InitSwitchData;
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService;
import com.bytedance.ttgame.tob.common.host.delegate.api.delegate.AppLogDelegate;
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kotlin.Pair;

/**
 * The host's core data, read from assets/config.json at GBCommonSDK.onCreate.
 */
public class CommonCoreData implements ICoreDataService {
    private static final String TAG = "CommonCoreData";
    /**
     * Reported by getHostVersion and, through it, by getPluginVersion.
     */
    private static final String HOST_VERSION_NAME = "1.0.0";
    private static final int HOST_VERSION_CODE = 1;
    /**
     * Eager singleton, created when the class is first loaded.
     */
    private static final CommonCoreData INSTANCE = new CommonCoreData();

    /**
     * A random UUID made once per class load, so each new process gets a new id.
     */
    private final String launchId = UUID.randomUUID().toString();
    private Context appContext;
    /**
     * Starts as an all-default HostConfig, so getters work before init and when config.json cannot
     * be read.
     */
    private HostConfig config = new HostConfig();
    /**
     * Volatile so a value set on one thread is seen by readers on others without locking.
     */
    private volatile InitSwitchData initSwitchData;

    public static CommonCoreData getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Only the application context is kept, so an activity passed in is not retained.
        appContext = context.getApplicationContext();
        // try-with-resources closes the reader, and with it the asset stream, even when parsing
        // throws.
        try (Reader reader = new InputStreamReader(appContext.getAssets().open("config.json"), StandardCharsets.UTF_8)) {
            config = new Gson().fromJson(reader, HostConfig.class);
        } catch (Exception e) {
            ALogger.e(TAG, "config.json unreadable", e);
        }
    }

    /** Sends a host event through AppLog. */
    public void sendLog(String event, JSONObject params) {
        // The delegate is looked up on each call; the null check drops the event when the lookup
        // yields nothing.
        AppLogDelegate appLog = ServiceManager.getService(AppLogDelegate.class);
        if (appLog != null) {
            // A null params is replaced with an empty JSONObject before sending.
            appLog.onEventV3(event, params == null ? new JSONObject() : params);
        }
    }

    /** The init switches matter only when the DataLink component is integrated. */
    public boolean needRequestDataLinkSwitch() {
        // Splits components on "_" and looks for an exact "datalink" entry. For example,
        // "applog_datalink" gives true, while "datalinkx", "" or null give false.
        return !TextUtils.isEmpty(getComponents()) && Arrays.asList(getComponents().split("_")).contains("datalink");
    }

    public void setInitSwitchData(InitSwitchData data) {
        initSwitchData = data;
    }

    @Override
    public InitSwitchData getInitSwitchData() {
        return initSwitchData;
    }

    @Override
    public Context getAppContext() {
        return appContext;
    }

    @Override
    public HostConfig getConfig() {
        return config;
    }

    @Override
    public boolean isDebugMode() {
        // Boolean.TRUE.equals treats a missing debug_mode (null) as false.
        return Boolean.TRUE.equals(config.getDebugMode());
    }

    @Override
    public boolean isRunningCloud() {
        return false;
    }

    @Override
    public String getEnv() {
        return null;
    }

    @Override
    public String getPackageChannel() {
        return config.getChannel();
    }

    @Override
    public String getApkAttribution() {
        return null;
    }

    @Override
    public String getApkAttributionEx() {
        return null;
    }

    @Override
    public String getUserId() {
        return null;
    }

    @Override
    public String getLaunchId() {
        return launchId;
    }

    @Override
    public HashMap<String, Object> getAdAttribution() {
        // A new empty map on each call.
        return new HashMap<>();
    }

    @Override
    public Pair<String, Integer> getHostVersion() {
        return new Pair<>(HOST_VERSION_NAME, HOST_VERSION_CODE);
    }

    @Override
    public Pair<String, Integer> getPluginVersion() {
        return getHostVersion();
    }

    @Override
    public String getTicketId() {
        return null;
    }

    @Override
    public int getUnionMode() {
        return config.getUnionMode();
    }

    @Override
    public Map<String, Object> getAllPluginVersion() {
        return new HashMap<>();
    }

    @Override
    public String getOsdkType() {
        // TextUtils.isEmpty covers null and "", and trim covers whitespace. A value such as " x "
        // passes and is returned untrimmed.
        return TextUtils.isEmpty(config.getOsdkType()) || config.getOsdkType().trim().isEmpty()
                ? "Android_Else" : config.getOsdkType();
    }

    @Override
    public String getComponents() {
        return config.getComponents();
    }

    @Override
    public int getIsCloudGameValue() {
        return 0;
    }

    @Override
    public InitConfig getInitConfig() {
        return null;
    }

    @Override
    public boolean isDataCheck() {
        // False unless config.json sets data_check to true.
        return config.getDataCheck();
    }
}
