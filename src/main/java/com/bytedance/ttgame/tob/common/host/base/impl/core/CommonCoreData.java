package com.bytedance.ttgame.tob.common.host.base.impl.core;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.ttgame.tob.common.host.api.config.HostConfig;
import com.bytedance.ttgame.tob.common.host.api.config.HostInitConfig;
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
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import jaldalix.common.host.DataCheckUtils;
import kotlin.Pair;

/** The host's core data; ServiceManager hands it out as ICoreDataService. */
public class CommonCoreData implements ICoreDataService {
    private static final String TAG = "CommonCoreData";
    private static final String CONFIG_FILE = "config.json";
    public static final String HOST_VERSION = "1.0.0";
    private static final int HOST_VERSION_CODE = 100;
    private static final CommonCoreData INSTANCE = new CommonCoreData();

    private Context appContext;
    private HostConfig config = new HostConfig();
    private HostInitConfig initConfig;
    private volatile InitSwitchData initSwitchData;
    private final String launchId = UUID.randomUUID().toString();

    public static CommonCoreData getInstance() {
        return INSTANCE;
    }

    /** Keeps the application context and reads the host's config from the assets. */
    public void init(Context context) {
        appContext = context.getApplicationContext();
        try (Reader reader = new InputStreamReader(appContext.getAssets().open(CONFIG_FILE), StandardCharsets.UTF_8)) {
            HostConfig read = new Gson().fromJson(reader, HostConfig.class);
            if (read != null) {
                config = read;
            }
        } catch (Exception e) {
            ALogger.e(TAG, "read " + CONFIG_FILE + " failed", e);
        }
        initConfig = new HostInitConfig(config.getPackageChannel(), null, null);
    }

    /** Sends a host event through AppLog; null params send an empty object. */
    public void sendLog(String event, JSONObject params) {
        AppLogDelegate appLog = ServiceManager.getService(AppLogDelegate.class);
        if (appLog != null) {
            appLog.onEventV3(event, params != null ? params : new JSONObject());
        }
    }

    /** The init switches are asked for only when the data-link component is built in. */
    public boolean needRequestDataLinkSwitch() {
        return ServiceManager.getModules().contains("datalink");
    }

    public void setInitSwitchData(InitSwitchData data) {
        initSwitchData = data;
    }

    @Override public InitSwitchData getInitSwitchData() { return initSwitchData; }
    @Override public Context getAppContext() { return appContext; }
    @Override public HostConfig getConfig() { return config; }
    @Override public boolean isDebugMode() { return Boolean.TRUE.equals(config.getDebugMode()); }
    @Override public boolean isRunningCloud() { return getIsCloudGameValue() == 1; }
    @Override public String getEnv() { return config.getEnv(); }
    @Override public String getPackageChannel() { return config.getPackageChannel(); }
    @Override public String getApkAttribution() { return null; }
    @Override public String getApkAttributionEx() { return null; }
    @Override public String getUserId() { return null; }
    @Override public String getLaunchId() { return launchId; }
    @Override public HashMap<String, Object> getAdAttribution() { return new HashMap<>(); }
    @Override public Pair<String, Integer> getHostVersion() { return new Pair<>(HOST_VERSION, HOST_VERSION_CODE); }
    @Override public Pair<String, Integer> getPluginVersion() { return new Pair<>(HOST_VERSION, HOST_VERSION_CODE); }
    @Override public String getTicketId() { return null; }
    @Override public int getUnionMode() { return config.getUnionMode(); }
    @Override public Map<String, String> getAllPluginVersion() { return null; }
    @Override public int getIsCloudGameValue() { return initConfig != null && initConfig.getCloudGameInfo() != null ? 1 : 0; }
    @Override public HostInitConfig getInitConfig() { return initConfig; }
    @Override public boolean isDataCheck() { return DataCheckUtils.isDataCheck(); }

    /** The config's osdk_type, "Android_Else" when it is blank. */
    @Override
    public String getOsdkType() {
        return TextUtils.isEmpty(config.getOsdkType()) || config.getOsdkType().trim().isEmpty()
                ? "Android_Else" : config.getOsdkType();
    }

    /** The "_"-joined names of the modules built into the host. */
    @Override
    public String getComponents() {
        return TextUtils.join("_", ServiceManager.getModules());
    }
}
