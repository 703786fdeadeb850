package com.bytedance.ttgame.tob.common.host.base.api.core;

import android.content.Context;

import com.bytedance.ttgame.tob.common.host.api.config.HostConfig;
import com.bytedance.ttgame.tob.common.host.api.config.HostInitConfig;
import com.bytedance.ttgame.tob.common.host.api.config.InitSwitchData;

import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;

/** The host's core data: its config, versions, attribution and init switches. */
public interface ICoreDataService {
    boolean isDebugMode();

    boolean isRunningCloud();

    HostConfig getConfig();

    String getEnv();

    String getPackageChannel();

    String getApkAttribution();

    String getApkAttributionEx();

    Context getAppContext();

    String getUserId();

    InitSwitchData getInitSwitchData();

    String getLaunchId();

    HashMap<String, Object> getAdAttribution();

    Pair<String, Integer> getHostVersion();

    Pair<String, Integer> getPluginVersion();

    String getTicketId();

    int getUnionMode();

    Map<String, String> getAllPluginVersion();

    String getOsdkType();

    String getComponents();

    int getIsCloudGameValue();

    HostInitConfig getInitConfig();

    boolean isDataCheck();
}
