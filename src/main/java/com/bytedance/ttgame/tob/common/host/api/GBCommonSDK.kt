/*
 * Callback for one load attempt, carrying an ok flag and a message.
 */
package com.bytedance.ttgame.tob.common.host.api

import android.app.Activity
import android.app.Application
import android.content.Context
import com.bytedance.frankie.Frankie
import com.bytedance.frankie.IFrankieConfig
import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback
import com.bytedance.ttgame.tob.common.host.base.api.applog.IAppLogService
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.base.api.core.IPluginService
import com.bytedance.ttgame.tob.common.host.base.api.monitor.IMonitorService
import com.bytedance.ttgame.tob.common.host.base.impl.apm.monitor.MonitorService
import com.bytedance.ttgame.tob.common.host.base.impl.applog.AppLogService
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData
import com.bytedance.ttgame.tob.common.host.delegate.api.HostService
import com.bytedance.ttgame.tob.common.host.delegate.api.delegate.AppLogDelegate
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.common.host.framework.lifecycle.ActivityLifecycleManager
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.gradle.compliance.ProcessUtils
import com.bytedance.ttgame.tob.optional.applog.api.IAppLogInitService
import com.bytedance.ttgame.tob.optional.applog.impl.AppLogInitService
import com.bytedance.ttgame.tob.optional.datalink.api.IDataLinkService
import com.bytedance.ttgame.tob.optional.datalink.impl.DataLinkService
import jaldalix.common.host.AppLogDelegateImplMultiInstance
import jaldalix.common.host.LuffyInitConfig
import jaldalix.common.host.InitSwitchManager
import jaldalix.common.host.LuffyConfigImpl
import jaldalix.common.host.ModuleCheck
import java.lang.ref.WeakReference

/**
 * Entry of the game SDK host: onCreate registers the services, init checks the components,
 * gets the init switches and starts AppLog, and succeeds once AppLog has a device id.
 */
object GBCommonSDK {
    private const val TAG = "GBCommonSDK"
    /**
     * startFrankie appends this to HostConfig.serverUrl as is: a server_url of "S" gives
     * "S/osdk/gamecp/patch/v1/patch_list/", and a missing server_url leaves just the path.
     */
    private const val PATCH_LIST_PATH = "/osdk/gamecp/patch/v1/patch_list/"

    /**
     * Held weakly so this object does not keep a destroyed game activity alive; only
     * setGameActivity writes it.
     */
    private var gameActivity: WeakReference<Activity>? = null

    /** Set once init has handed over to AppLog since onCreate. */
    @Volatile
    private var appLogStarted = false

    /**
     * Synchronized so concurrent calls do not interleave their registrations. Clearing
     * appLogStarted first makes the next init take the full check path instead of the early
     * success.
     */
    @JvmStatic
    @Synchronized
    fun onCreate(context: Context) {
        val app = context.applicationContext as Application
        appLogStarted = false
        CommonCoreData.getInstance().init(app)
        // One instance serves both the AppLogDelegate registration and the HostService lambda, so
        // both lookups reach the same object.
        val appLog = AppLogDelegateImplMultiInstance()
        ServiceManager.registerService(ICoreDataService::class.java, CommonCoreData.getInstance())
        ServiceManager.registerService(AppLogDelegate::class.java, appLog)
        ServiceManager.registerService(HostService::class.java, HostService { appLog })
        ServiceManager.registerService(IPluginService::class.java, HostPluginService)
        ServiceManager.registerService(IAppLogService::class.java, AppLogService())
        ServiceManager.registerService(IMonitorService::class.java, MonitorService())
        ServiceManager.registerService(IAppLogInitService::class.java, AppLogInitService())
        ServiceManager.registerService(IDataLinkService::class.java, DataLinkService())
        // register unregisters before registering, so a repeated onCreate leaves a single
        // lifecycle callback.
        ActivityLifecycleManager.instance.register(app)
        // True only when the process name equals the package name, the app's default process;
        // Application.getProcessName needs API level 28.
        LuffyConfigImpl.instance.init(app, LuffyInitConfig(Application.getProcessName() == app.packageName))
        LuffyConfigImpl.instance.update()
    }

    /**
     * AppLogInitService calls back here once the device id is known; once AppLog is started and
     * has a device id, init succeeds at once, so the two never loop.
     */
    @JvmStatic
    fun init(activity: Activity, callback: InitCallback?) {
        // Early success needs two things: the switch callback has run since the last onCreate, and
        // the device id is non-empty. It then skips ModuleCheck and the switch request.
        if (appLogStarted && getService(AppLogDelegate::class.java).getDid().isNotEmpty()) {
            ALogger.i(TAG, "[osdk_init]init success")
            // Frankie starts before the caller's onSuccess, on the thread that called init.
            startFrankie(activity.application)
            callback?.onSuccess()
            return
        }
        // Any code other than PASS's ends init here, and the callback gets that code and message
        // unchanged.
        val check = ModuleCheck.check(activity)
        if (check.code != ModuleCheck.PASS.code) {
            ALogger.w(TAG, "[osdk_init]module check failed: ${check.message}")
            callback?.onFailed(check.code, check.message)
            return
        }
        // appLogStarted is set before AppLogInitService.init runs, so a re-entry into init from
        // there already finds the flag. The caller's callback is handed on, not invoked here.
        InitSwitchManager.getInstance().startInit(activity) {
            appLogStarted = true
            getService(IAppLogInitService::class.java).init(activity, callback)
            (getService(IDataLinkService::class.java) as DataLinkService).sendHeld()
        }
    }

    /** Starts the hotfix once: rescue if needed, the local patches, then the remote list. */
    private fun startFrankie(app: Application) {
        val frankie = Frankie.getInstance()
        if (frankie.isInited) {
            return
        }
        frankie.setConfigUrl(CommonCoreData.getInstance().config.serverUrl + PATCH_LIST_PATH)
        // isMainProcess is worked out on each call through ProcessUtils; getPatchDirName returns
        // null.
        val config = object : IFrankieConfig {
            override fun getApplication() = app
            override fun getPatchDirName(): String? = null
            override fun isMainProcess() = ProcessUtils.isMainProcess(app)
        }
        // When Frankie.init returns false, no rescue and no patch load happen.
        if (frankie.init(config, null)) {
            frankie.rescueIfNeed()
            frankie.loadLocalPatch()
            frankie.loadRemotePatch()
        }
    }

    @JvmStatic
    fun setGameActivity(activity: Activity) {
        gameActivity = WeakReference(activity)
    }

    @JvmStatic
    fun <T> getService(clazz: Class<T>): T = ServiceManager.getService(clazz)

    /** This host is not a plugin SDK: its parts are built into the app and no plugin is loaded. */
    private object HostPluginService : IPluginService {
        // Class.forName also initialises the class. Only ClassNotFoundException becomes null, so
        // errors such as ExceptionInInitializerError still propagate.
        override fun loadClass(className: String): Class<*>? =
            try {
                Class.forName(className)
            } catch (e: ClassNotFoundException) {
                null
            }

        override fun isPluginSdk() = false

        override fun isLoadedPlugin(pkgName: String) = false
    }
}
