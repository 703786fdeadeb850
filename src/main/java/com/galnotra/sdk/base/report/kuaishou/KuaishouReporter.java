/*
 * Forwards SDK lifecycle and game events to the TurboAgent attribution library when the current
 * channel is not filtered out. initChannelInfo stores the channel that TurboHelper reads, and
 * start configures and initializes TurboAgent from the SDK config. The report and activity
 * callbacks translate SDK event names into TurboAgent calls. Every entry point checks the channel
 * filter first and returns early when filtered; all except start catch and log exceptions.
 */
package com.galnotra.sdk.base.report.kuaishou;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;
import com.kwai.monitor.payload.TurboHelper;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.report.BaseReportStrategy;
import com.galnotra.sdk.base.report.ReportContext;
import com.galnotra.sdk.common.util.ChannelUtil;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.context.SDKContext;

import java.util.Map;

public class KuaishouReporter extends BaseReportStrategy {

    private static final String TAG = "KuaishouReporter";

    public KuaishouReporter(String reportType) {
        super(reportType);
    }

    /**
     * True when ChannelUtil does not filter this channel; the other methods repeat the same
     * isFilter check inline.
     */
    private boolean isKuaishouChannel() {
        return !ChannelUtil.isFilter("kuaishou");
    }

    @Override
    public void initChannelInfo(Context context) {
        if (!isKuaishouChannel()) {
            LLog.e(TAG, "onCreateOtherInfo filter: kuaishou");
            return;
        }
        try {

            // 获取channel
            String channel = TurboHelper.getChannel(context);
            LLog.d(TAG, "onCreateOtherInfo: kuaishou channel = " + channel);

            // The channel is saved and also sent as a trace log; an exception from either call is
            // logged and the method returns normally.
            ChannelUtil.saveChannelInfo(context, channel);
            LLog.reportTraceLog("lilith_dap_channel", channel);
        } catch (Exception e) {
            LLog.re(TAG, "onCreateOtherInfo: " + e);
        }

    }

    @Override
    public void start(SDKContext context, ReportContext reportContext) {
        if (!isKuaishouChannel()) {
            LLog.d(TAG, "onCreate filter: kuaishou");
            return;
        }
        // application
        Application application = SDKConfig.INSTANCE.getApplication();
        if (application == null) {
            LLog.d(TAG, "application is null");
            return ;
        }

        String appId = SDKConfig.INSTANCE.getConfigParams().getKuaishouAppId();
        String appName = SDKConfig.INSTANCE.getConfigParams().getKuaishouAppName();
        boolean isDebug = SDKConfig.INSTANCE.isDebug();

        // Empty values are only logged; initialization still goes ahead with them.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appName)) {
            LLog.d(TAG, "appid or appName is null");
        }

        // The channel is read again from the application here, not taken from what initChannelInfo
        // saved.
        TurboConfig.TurboConfigBuilder builder = TurboConfig.TurboConfigBuilder.create(application)
                .setAppId(appId)
                .setAppName(appName)
                .setAppChannel(TurboHelper.getChannel(application))
                .setEnableDebug(isDebug);
        // init must run before onAppActive; this method has no try, so exceptions from the library
        // reach the caller.
        TurboAgent.init(builder.build());
        TurboAgent.onAppActive();

    }


    @Override
    public void reportRegister(User user) {
        LLog.d(TAG, "reportRegister: kuaishou");
        try {
            if (ChannelUtil.isFilter("kuaishou")) {
                LLog.d(TAG, "reportRegister filter: kuaishou");
                return;
            }

            TurboAgent.onRegister();
        } catch (Exception e) {
            LLog.w(TAG, "reportRegister error!!!", e);
        }
    }

    @Override
    public void report(String event, String token, Map<String, String> param) {
        LLog.d(TAG, "report name = " + event);
        try {
            if (ChannelUtil.isFilter("kuaishou")) {
                LLog.d(TAG, "report filter: kuaishou");
                return;
            }

            // Events are matched by exact name, and any name not listed here is ignored without
            // error. The eight key-path events are sent with the prefix removed, so
            // "event_key_path3" becomes "key_path3" and "event_vip_levelup" becomes "vip_levelup".
            if (event.equals("event_nextday_stay")) {
                TurboAgent.onNextDayStay();
            } else if (event.equals("event_week_stay")) {
                TurboAgent.onWeekStay();
            } else if (event.equals("event_levelup")) {
                // 玩家角色升级，参数为角色等级
                String level = param.get("event_value1");
                if (!TextUtils.isEmpty(level)) {
                    // A non-numeric level such as "10a" makes Integer.valueOf throw; the outer
                    // catch logs it and the call is skipped.
                    TurboAgent.onGameUpgradeRole(Integer.valueOf(level));
                }
            } else if (event.equals("event_role_create")) {
                // 玩家创建角色，参数为角色id
                String roleId = param.get("event_value1");
                if (!TextUtils.isEmpty(roleId)) {
                    // The role id is passed as text, while the two level events below must parse
                    // as integers.
                    TurboAgent.onGameCreateRole(roleId);
                }
            } else if ("event_city_levelup".equals(event)) {
                // 玩家城池升级，参数为城池新的等级
                String level = param.get("event_value1");
                if (!TextUtils.isEmpty(level)) {
                    TurboAgent.reportMainCityUpgrade(Integer.valueOf(level));
                }
            }
            else if ("event_vip_levelup".equals(event)
                    || "event_attack_player".equals(event)
                    || "event_join_alliance".equals(event)
                    || "event_key_path1".equals(event)
                    || "event_key_path2".equals(event)
                    || "event_key_path3".equals(event)
                    || "event_key_path4".equals(event)
                    || "event_key_path5".equals(event)) {
                // 关键行为上报，事件名去掉 "event_" 前缀
                TurboAgent.reportKeyPathOptimization(event.replace("event_", ""));
            }


        } catch (Exception e) {
            LLog.w(TAG, "report error!!!", e);
        }

    }

    @Override
    public void reportWithRevenue(String event, String token, String revenueType, double revenue, Map<String, String> param) {
        LLog.d(TAG, "reportWithRevenue: kuaishou");
        try {
            if (ChannelUtil.isFilter("kuaishou")) {
                LLog.d(TAG, "reportWithRevenue filter: kuaishou");
                return;
            }
            // Only a case-insensitive "Purchase" reports revenue directly; every other event goes
            // through report with currency and revenue added to param, so 6.0 becomes "6.0".
            if ("Purchase".equalsIgnoreCase(event)) {
                TurboAgent.onPay(revenue);
            } else {
                // This writes into the caller's map, and a null param throws here and is logged by
                // the catch; report itself reads only event_value1 from param, so the two entries
                // reach no call.
                param.put("currency", revenueType);
                param.put("revenue", "" + revenue);
                report(event, token, param);
            }
        } catch (Exception e) {
            LLog.w(TAG, "reportWithRevenue error!!!", e);
        }
    }

    @Override
    public void onGameActivityResume(Activity activity) {
        LLog.d(TAG, "onGameActivityResume: kuaishou");
        try {
            if (ChannelUtil.isFilter("kuaishou")) {
                LLog.d(TAG, "onGameActivityResume filter: kuaishou");
                return;
            }

            // Resume and pause hand the same Activity straight to the library, and both are
            // skipped entirely for a filtered channel.
            TurboAgent.onPageResume(activity);
        } catch (Exception e) {
            LLog.w(TAG, "onGameActivityResume error!!!" + e.getMessage(), e);
        }

    }

    @Override
    public void onGameActivityPause(Activity activity) {
        LLog.d(TAG, "onGameActivityPause: kuaishou");
        try {
            if (ChannelUtil.isFilter("kuaishou")) {
                LLog.d(TAG, "onGameActivityPause filter: kuaishou");
                return;
            }
            TurboAgent.onPagePause(activity);
        } catch (Exception e) {
            LLog.w(TAG, "onGameActivityPause error!!!", e);
        }

    }


}
