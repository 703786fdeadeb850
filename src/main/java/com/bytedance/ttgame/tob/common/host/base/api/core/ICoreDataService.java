/*
 * Read access to the host's core data. GBCommonSDK.onCreate registers the CommonCoreData singleton
 * for it, so each getter's value comes from that class: config.json fields, fixed values, or null.
 */
package com.bytedance.ttgame.tob.common.host.base.api.core;

import android.content.Context;

import com.bytedance.ttgame.tob.common.host.api.config.HostConfig;
import com.bytedance.ttgame.tob.common.host.api.config.InitConfig;
import com.bytedance.ttgame.tob.common.host.api.config.InitSwitchData;
import com.bytedance.ttgame.tob.framework.service.annotation.IService;

import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;

/**
 * The host's core data: settings, versions, components, init switches.
 */
public interface ICoreDataService extends IService {
    boolean isDebugMode();

    boolean isRunningCloud();

    HostConfig getConfig();

    String getEnv();

    String getPackageChannel();

    String getApkAttribution();

    String getApkAttributionEx();

    Context getAppContext();

    String getUserId();

    /**
     * CommonCoreData returns null here until setInitSwitchData is called.
     */
    InitSwitchData getInitSwitchData();

    String getLaunchId();

    /** A copy the caller may change. */
    HashMap<String, Object> getAdAttribution();

    /**
     * A kotlin.Pair of version name and code, ("1.0.0", 1) in CommonCoreData.
     */
    Pair<String, Integer> getHostVersion();

    /**
     * CommonCoreData returns the same pair as getHostVersion.
     */
    Pair<String, Integer> getPluginVersion();

    String getTicketId();

    int getUnionMode();

    Map<String, Object> getAllPluginVersion();

    /** osdk_type from config.json, "Android_Else" when it is blank. */
    String getOsdkType();

    String getComponents();

    int getIsCloudGameValue();

    InitConfig getInitConfig();

    boolean isDataCheck();
}
