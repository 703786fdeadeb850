/*
 * Forwards the SDK's analytics events to the ByteDance AppLog, GameReportHelper and BDConvert
 * libraries, and reads a channel name through HumeSDK. Every entry point first asks
 * ChannelUtil.isFilter("toutiao") and returns at once when it is true. initChannelInfo stores the
 * channel read by HumeSDK, and start builds an InitConfig from the app id and channel id in
 * SDKConfig and initialises AppLog. The report methods send plain events through AppLog.onEventV3,
 * and send login, register and purchase events through GameReportHelper.
 */
package com.galnotra.sdk.base.report.toutiao;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.ads.convert.BDConvert;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.bytedance.hume.readapk.HumeSDK;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.report.BaseReportStrategy;
import com.galnotra.sdk.base.report.ReportContext;
import com.galnotra.sdk.common.util.ChannelUtil;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.context.SDKContext;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class ToutiaoReporter extends BaseReportStrategy {
    private static final String TAG = "ToutiaoReporter";

    public ToutiaoReporter(String reportType) {
        super(reportType);
    }

    @Override
    public void initChannelInfo(Context context) {
        if (ChannelUtil.isFilter("toutiao")) {
            LLog.e(TAG, "onCreateOtherInfo filter: toutiao");
            return;
        }
        // A null context skips the lookup without logging. Any exception from HumeSDK or from
        // saving the channel is logged, so the caller never sees it.
        if (context != null) {
            try {
                String channel = HumeSDK.getChannel(context);
                LLog.d(TAG, "onCreateOtherInfo: hume channel = " + channel);
                ChannelUtil.saveChannelInfo(context, channel);
                LLog.reportTraceLog("lilith_dap_channel", channel);
            } catch (Exception e) {
                LLog.re(TAG, "onCreateOtherInfo: " + e);
            }
        }
    }

    @Override
    public void start(SDKContext sdkContext, ReportContext reportContext) {
        try {
            if (ChannelUtil.isFilter("toutiao")) {
                LLog.d(TAG, "onCreate filter: toutiao");
                return;
            }

            Application application = SDKConfig.INSTANCE.getApplication();
            if (application == null) {
                LLog.d(TAG, "application is null");
                return;
            }
            String channelId = SDKConfig.INSTANCE.getConfigParams().getChannelId();
            String appId = SDKConfig.INSTANCE.getConfigParams().getToutiaoAppId();
            // Empty ids are only logged. Execution goes on and builds the InitConfig with whatever
            // values were read.
            if (TextUtils.isEmpty(channelId) || TextUtils.isEmpty(appId)) {
                LLog.d(TAG, "appid or channelId is null");
            }
            InitConfig config = new InitConfig(appId, channelId);
            config.setImeiEnable(false);
            config.setUriConfig(0);
            config.setEnablePlay(true);
            config.setAutoTrackEnabled(true);
            config.setLogEnable(LLog.getDebug());
            // Encryption and compression are switched off only when SDKConfig reports a debug
            // build.
            AppLog.setEncryptAndCompress(!SDKConfig.INSTANCE.isDebug());
            // BDConvert is handed the AppLog instance before AppLog.init runs, so the two are
            // wired together ahead of initialisation.
            BDConvert.getInstance().init(SDKConfig.INSTANCE.getContext(), AppLog.getInstance());
            AppLog.init(application.getApplicationContext(), config);

            // The Android ID becomes the AppLog user unique id. When it is empty, no id is set.
            String uuid = DeviceUtils.getAndroidId(SDKConfig.INSTANCE.getContext());
            if (!TextUtils.isEmpty(uuid)) {
                LLog.d(TAG, "toutiao setUserUniqueID " + uuid);
                AppLog.setUserUniqueID(uuid);
            }
            LLog.d(TAG, "wrapEvent==start");
        } catch (Exception e) {
            LLog.e(TAG, "start error!", e);
        }
    }

    @Override
    public void report(String eventName, String token, Map<String, String> params) {
        LLog.d(TAG, "report: ToutiaoReporter:" + eventName);
        if (ChannelUtil.isFilter("toutiao")) {
            LLog.d(TAG, "report filter: toutiao");
            return;
        }
        if (TextUtils.isEmpty(eventName)) {
            LLog.d(TAG, "name is null");
            return;
        }

        // LinkedHashMap keeps the iteration order of params. Pairs with an empty key or value are
        // dropped, so {"level":"5","note":""} is sent as {"level":"5"}. Null or empty params
        // produce an empty JSON object.
        Map<String, Object> rawMap = new LinkedHashMap<>();
        if (null != params && !params.isEmpty()) {
            for (String key : params.keySet()) {
                String value = params.get(key);
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    rawMap.put(key, params.get(key));
                }
            }
        }
        AppLog.onEventV3(eventName, new JSONObject(rawMap));
    }

    @Override
    public void reportLogin(User user) {
        LLog.d(TAG, "reportLogin");
        if (ChannelUtil.isFilter("toutiao")) {
            LLog.d(TAG, "reportLogin filter: toutiao");
            return;
        }
        // The user argument is not read. Every login is sent with the fixed method "login" and
        // success true.
        GameReportHelper.onEventLogin("login", true);
    }

    @Override
    public void reportRegister(User user) {
        LLog.d(TAG, "reportRegister");
        if (ChannelUtil.isFilter("toutiao")) {
            LLog.d(TAG, "reportRegister filter: toutiao");
            return;
        }
        // Every registration is sent with the fixed method "wechat" and success true, whatever the
        // user is.
        GameReportHelper.onEventRegister("wechat", true);
    }

    @Override
    public void reportWithRevenue(String eventName, String token, String currency, double revenue, Map<String, String> params) {
        LLog.d(TAG, "reportWithRevenue: ToutiaoReporter:" + eventName);
        if (ChannelUtil.isFilter("toutiao")) {
            LLog.d(TAG, "reportWithRevenue filter: toutiao");
            return;
        }
        // Each non-empty pair is appended as "=key=value", so {"sku":"gem","qty":"2"} in that
        // iteration order gives "=sku=gem=qty=2".
        StringBuilder stringBuilder = new StringBuilder();
        if (null != params && !params.isEmpty()) {
            for (String key : params.keySet()) {
                String value = params.get(key);
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    stringBuilder.append("=").append(key).append("=").append(value);
                }
            }
        }
        // The match ignores case, so "purchase" also takes this branch. The cast truncates the
        // revenue, so 9.99 is passed as 9.
        if ("Purchase".equalsIgnoreCase(eventName)) {
            /**
             * 游戏内付费
             */
            GameReportHelper.onEventPurchase(eventName, "", stringBuilder.toString(), 1, "", currency, true, (int) revenue);
        } else {
            Map<String, Object> rawMap = new LinkedHashMap<>();
            if (null != params && !params.isEmpty()) {
                for (String key : params.keySet()) {
                    String value = params.get(key);
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        rawMap.put(key, params.get(key));
                    }
                }
            }
            // Currency and revenue are put after the params are copied, so they overwrite any
            // param keys with the same names. Revenue stays a double here, unlike in the purchase
            // branch.
            rawMap.put("currency", currency);
            rawMap.put("revenue", revenue);
            AppLog.onEventV3(eventName, new JSONObject(rawMap));
        }
    }
}
