package com.bytedance.ttgame.tob.common.host.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.frankie.Frankie;
import com.bytedance.frankie.IFrankieConfig;
import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback;
import com.bytedance.ttgame.tob.common.host.base.api.applog.IAppLogService;
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService;
import com.bytedance.ttgame.tob.common.host.base.api.core.IPluginService;
import com.bytedance.ttgame.tob.common.host.base.api.monitor.IMonitorService;
import com.bytedance.ttgame.tob.common.host.base.impl.apm.monitor.MonitorService;
import com.bytedance.ttgame.tob.common.host.base.impl.applog.AppLogService;
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData;
import com.bytedance.ttgame.tob.common.host.delegate.api.HostService;
import com.bytedance.ttgame.tob.common.host.delegate.api.delegate.AppLogDelegate;
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger;
import com.bytedance.ttgame.tob.common.host.framework.lifecycle.ActivityLifecycleManager;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;
import com.bytedance.ttgame.tob.gradle.compliance.ProcessUtils;
import com.bytedance.ttgame.tob.optional.applog.api.IAppLogInitService;
import com.bytedance.ttgame.tob.optional.applog.impl.AppLogInitService;
import com.bytedance.ttgame.tob.optional.datalink.api.IDataLinkService;
import com.bytedance.ttgame.tob.optional.datalink.impl.DataLinkService;

import jaldalix.common.host.AppLogDelegateImplMultiInstance;
import jaldalix.common.host.ComponentsChecker;
import jaldalix.common.host.InitConfig2;
import jaldalix.common.host.InitSwitchManager;
import jaldalix.common.host.LuffyConfigImpl;
import jaldalix.common.host.ModuleCheck;
import kotlin.Unit;

/**
 * Entry of the DouYin-channel host: onCreate registers its services, init fetches the init
 * switches, starts AppLog and, once AppLog has a device id, checks the components and starts the
 * hotfix.
 */
public class GBCommonSDK {
    private static final String TAG = "GBCommonSDK";
    private static final String PATCH_LIST_PATH = "/osdk/gamecp/patch/v1/patch_list/";
    private static volatile boolean sCreated;
    private static Activity sGameActivity;

    public static synchronized void onCreate(Context context) {
        if (sCreated) {
            return;
        }
        Context app = context.getApplicationContext();
        CommonCoreData.getInstance().init(app);
        ActivityLifecycleManager.Companion.getInstance().register(app);
        AppLogDelegate appLogDelegate = new AppLogDelegateImplMultiInstance();
        ServiceManager.registerService("core", ICoreDataService.class, CommonCoreData.getInstance());
        ServiceManager.registerService("core", IPluginService.class, new IPluginService.Default());
        ServiceManager.registerService("core", AppLogDelegate.class, appLogDelegate);
        ServiceManager.registerService("core", HostService.class, () -> appLogDelegate);
        ServiceManager.registerService("core", IMonitorService.class, new MonitorService());
        ServiceManager.registerService("applog", IAppLogService.class, new AppLogService());
        ServiceManager.registerService("applog", IAppLogInitService.class, new AppLogInitService());
        ServiceManager.registerService("datalink", IDataLinkService.class, new DataLinkService());
        LuffyConfigImpl.Companion.getInstance().init(app, new InitConfig2(ProcessUtils.isMainProcess(app)));
        ModuleCheck.addChecker(new ComponentsChecker());
        sCreated = true;
        ALogger.i(TAG, "[osdk_init]onCreate, components: " + CommonCoreData.getInstance().getComponents());
    }

    public static void init(Activity activity, InitCallback callback) {
        if (!sCreated) {
            onCreate(activity);
        }
        if (TextUtils.isEmpty(ServiceManager.getService(AppLogDelegate.class).getDid())) {
            // AppLog calls back into init once its device id is known, so it starts only here.
            InitSwitchManager.Companion.getInstance().startInit(activity, () -> {
                ServiceManager.getService(IAppLogInitService.class).init(activity, callback);
                return Unit.INSTANCE;
            });
            return;
        }
        ModuleCheck.CheckResult result = ModuleCheck.check(activity);
        if (result != ModuleCheck.PASS) {
            ALogger.w(TAG, "[osdk_init]module check failed: " + result.getMessage());
            if (callback != null) {
                callback.onFailed(result.getCode(), result.getMessage());
            }
            return;
        }
        startFrankie(activity.getApplication());
        LuffyConfigImpl.Companion.getInstance().update();
        ALogger.i(TAG, "[osdk_init]init success");
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** Starts the hotfix once: rescue if needed, the local patches, then the remote list. */
    private static void startFrankie(Application application) {
        if (Frankie.getInstance().isInited()) {
            return;
        }
        Frankie.getInstance().setConfigUrl(CommonCoreData.getInstance().getConfig().getServerUrl() + PATCH_LIST_PATH);
        boolean inited = Frankie.getInstance().init(new IFrankieConfig() {
            @Override public Application getApplication() { return application; }
            @Override public String getPatchDirName() { return null; }
            @Override public boolean isMainProcess() { return ProcessUtils.isMainProcess(application); }
        }, null);
        if (inited) {
            Frankie.getInstance().rescueIfNeed();
            Frankie.getInstance().loadLocalPatch();
            Frankie.getInstance().loadRemotePatch();
        }
    }

    public static void setGameActivity(Activity activity) {
        sGameActivity = activity;
    }

    public static Activity getGameActivity() {
        return sGameActivity;
    }

    public static <T> T getService(Class<T> clazz) {
        return ServiceManager.getService(clazz);
    }
}
