/*
 * Starts the AppLog analytics SDK and delays the host GBCommonSDK.init until AppLog can return a
 * device id. On the first init, a data observer is registered and initAppLog is called. initAppLog
 * builds the InitConfig (network client, endpoints, identifier switches), starts AppLog and then
 * pushes a header map built by setHeaderInfo. The observer callbacks post to the main thread and
 * all lead to onDidLoaded, which starts the host SDK only once. getCommonCustomParams builds one
 * parameter map that serves as the header base and, through genActiveCustomParams, as the
 * activation parameters. That map takes in the values kept by setHeaderInfoAllTimes in headerInfo.
 */
package com.bytedance.ttgame.tob.optional.applog.impl

import android.app.Activity
import android.content.Context
import android.content.pm.PackageInfo
import android.text.TextUtils
import com.bytedance.applog.IDataObserver
import com.bytedance.applog.InitConfig
import com.bytedance.applog.UriConfig
import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK
import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback
import com.bytedance.ttgame.tob.common.host.api.config.CloudGameInfoUtils
import com.bytedance.ttgame.tob.common.host.api.internal.ExtraCapability
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.base.api.service.AbsOptionalService
import com.bytedance.ttgame.tob.common.host.base.api.utils.DebugUtils
import com.bytedance.ttgame.tob.common.host.delegate.api.delegate.AppLogDelegate
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.common.host.framework.annotation.DexVmp
import com.bytedance.ttgame.tob.common.host.framework.lifecycle.ActivityLifecycleManager
import com.bytedance.ttgame.tob.common.host.framework.network.AppExecutors
import com.bytedance.ttgame.tob.common.host.framework.util.DeviceInfoUtils
import com.bytedance.ttgame.tob.common.host.framework.util.Objects
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.applog.api.IAppLogEventHandler
import com.bytedance.ttgame.tob.optional.applog.api.IAppLogInitService
import jaldalix.optional.applog.AppLogEventHandler
import jaldalix.optional.applog.AppLogNetworkClient
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements the optional AppLog init service. It keeps per-instance flags, so repeated init calls
 * on the same instance reuse the state that the first call set up.
 */
class AppLogInitService : AbsOptionalService(), IAppLogInitService {

    /**
     * Resolved lazily on first access. Every use goes through a safe call, so if ServiceManager
     * returns null, those AppLog calls are skipped and getDid reads as null.
     */
    private val appLogDelegate: AppLogDelegate? by lazy { ServiceManager.getService(AppLogDelegate::class.java) }


    /**
     * Set to true only as the last step of initAppLog. Any later init call then takes the
     * already-initialised branch instead of registering a second observer.
     */
    private var mAppLogInited = false
    /**
     * One-shot guard in onDidLoaded. Three observer callbacks can each reach onDidLoaded, and all
     * of them are posted to the main thread, so the check and the set run one after another and
     * host init happens at most once.
     */
    @Volatile
    private var mDidGot = false

    /**
     * Non-null values saved by setHeaderInfoAllTimes. getCommonCustomParams merges them in late,
     * so every later build of the header or the activation parameters applies them again.
     * ConcurrentHashMap cannot hold null values, which is why nulls are filtered before they are
     * stored.
     */
    private val headerInfo = ConcurrentHashMap<String, Any>()

    /**
     * Assigned only in the first-time branch of init and then passed to addDataObserver.
     */
    private lateinit var mAppLogListener: IDataObserver

    /**
     * The first call registers the observer and starts AppLog. Success is reported later, when the
     * observer sees a non-empty did. Later calls reply at once: if a did exists, they go straight
     * to GBCommonSDK.init; if it is empty, they call onFailed with -3.
     */
    override fun init(activity: Activity, callback: InitCallback?) {
        ALogger.w(TAG, "[osdk_init]init, activity=$activity")
        if (!mAppLogInited) {
            // 添加 AppLog 数据监听
            mAppLogListener = object : IDataObserver {
                // The id arguments are ignored. The did is read again from the delegate on the
                // main thread, so the decision depends on what the delegate returns, not on
                // newDid.
                override fun onRemoteIdGet(did_change: Boolean, oldDid: String?, newDid: String, oldIid: String, newIid: String, oldSsid: String, newSsid: String) {
                    AppExecutors.getInstance().mainThread().execute {
                        val did = appLogDelegate?.getDid()
                        if (!did.isNullOrEmpty()) {
                            ALogger.i(TAG, "[osdk_init]onRemoteIdGet")
                            onDidLoaded(activity, callback)
                        } else {
                            ALogger.w(TAG, "[osdk_init]onRemoteIdGet, but appLogDelegate?.getDid() is empty")
                        }
                    }
                }

                // Same check as onRemoteIdGet, for ids that AppLog loaded rather than fetched from
                // the server. The local did shadows the parameter.
                override fun onIdLoaded(did: String, iid: String, ssid: String) {
                    AppExecutors.getInstance().mainThread().execute {
                        val did = appLogDelegate?.getDid()
                        if (!did.isNullOrEmpty()) {
                            ALogger.i(TAG, "[osdk_init]onIdLoaded")
                            onDidLoaded(activity, callback)
                        } else {
                            ALogger.w(TAG, "[osdk_init]onIdLoaded, but appLogDelegate?.getDid() is empty")
                        }
                    }
                }

                override fun onRemoteAbConfigGet(is_new_user: Boolean, ab_sdk_version: JSONObject) {
                }

                // Does no did check of its own. onDidLoaded checks for a non-empty did, so
                // receiving the config alone never starts the host.
                override fun onRemoteConfigGet(is_new_user: Boolean, config: JSONObject?) {
                    AppExecutors.getInstance().mainThread().execute {
                        onDidLoaded(activity, callback)
                    }
                }

                override fun onAbVidsChange(vids: String, extVids: String) {
                }
            }

            val coreDataService = ServiceManager.getService(ICoreDataService::class.java)
            // In a cloud run, the user unique id is set to an empty string before AppLog starts.
            if (coreDataService?.isRunningCloud() == true) {
                appLogDelegate?.setUserUniqueID("")
            }

            // The observer and event handler are attached before initAppLog starts AppLog, so id
            // callbacks raised during start-up reach the observer.
            appLogDelegate?.addDataObserver(mAppLogListener)
            appLogDelegate?.setEventHandler(AppLogEventHandler.INSTANCE)
            initAppLog(activity)
        } else {
            // Already initialised: the current did decides between success and failure right away,
            // without waiting for a callback.
            if (!appLogDelegate?.getDid().isNullOrEmpty()) {
                ALogger.i(TAG, "[osdk_init]init, AppLog has been init and did not empty")
                GBCommonSDK.init(activity, callback)
            } else {
                ALogger.w(TAG, "[osdk_init]init, AppLog has been init but did is null")
                callback?.onFailed(-3, "AppLog has been init but did is null")
            }
        }
    }

    /**
     * The delegate receives the whole map, null values included. Only non-null entries are kept in
     * headerInfo for later rebuilds of the common parameters.
     */
    override fun setHeaderInfoAllTimes(map: HashMap<String, Any?>) {
        for ((key, value) in map) {
            if (value != null) {
                headerInfo[key] = value
            }
        }
        appLogDelegate?.setHeaderInfo(map)
    }

    override fun getAppLogEventHandler(): IAppLogEventHandler = AppLogEventHandler.INSTANCE

    /**
     * Needs both conditions: the guard must still be unset and the did must be non-empty. Example:
     * onRemoteConfigGet arrives before any id, so nothing happens; a later onIdLoaded with a did
     * then starts the host once.
     */
    private fun onDidLoaded(activity: Activity, callback: InitCallback?) {
        if (!mDidGot && !appLogDelegate?.getDid().isNullOrEmpty()) {
            mDidGot = true
            ALogger.i(TAG, "[osdk_init]init success, tob did is = ${appLogDelegate?.getDid()}")
            GBCommonSDK.init(activity, callback)
        }
    }

    private fun logAppLogMessage(s: String, e: Throwable?) {
        ALogger.d("AppLog", s, e)
    }

    /**
     * Channel choice: env "cloud_game_3rd" always uses the env as the channel; otherwise a null or
     * blank package channel also falls back to the env (for example, blank → "osdk" when env is
     * missing). In debug mode, a non-empty channel from DebugUtils overrides both.
     */
    @DexVmp(true)
    private fun initAppLog(activity: Activity) {
        val coreDataService = ServiceManager.getService(ICoreDataService::class.java)
        val appId: String = coreDataService?.config?.appId ?: ""
        val env: String = coreDataService?.env ?: "osdk"
        var channel: String? = coreDataService?.packageChannel

        if (env == "cloud_game_3rd" || channel.isNullOrBlank()) {
            channel = env
        }

        if (coreDataService.isDebugMode()) {
            if (!TextUtils.isEmpty(DebugUtils.getChannel(activity))) {
                channel = DebugUtils.getChannel(activity)
                ALogger.i(TAG, "[osdk_init]initAppLog, channel = $channel")
            }
        }
        // appId falls back to an empty string when the core data service or its config is missing.
        val initConfig = InitConfig(appId, channel)
        initConfig.setNetworkClient(AppLogNetworkClient())
        initConfig.setEnablePlay(true)

        // Registration, activation, profile and A/B requests go to TOB_URI. App logs and log
        // settings go to OCEAN_URI. The two ALink paths go to LINK_URI.
        val uriConfig = UriConfig.Builder().apply {
            // 注册地址
            setRegisterUri("$TOB_URI/service/2/device_register/")
            // 激活接口
            setActiveUri("$TOB_URI/service/2/app_alert_check/")
            // 上报地址（应用日志、事件、错误信息）
            setSendUris(arrayOf("$OCEAN_URI/service/2/app_log/"))
            // 用户信息上报地址
            setProfileUri("$TOB_URI/service/2/profile/")
            // Applog配置拉取地址
            setSettingUri("$OCEAN_URI/service/2/log_settings/")
            // Ab
            setAbUri("$TOB_URI/service/2/abtest_config/")
            // Alink - 上传上报的内容
            setALinkAttributionUri("$LINK_URI/service/2/attribution_data")
            // Alink - 拉取动态链接信息
            setALinkQueryUri("$LINK_URI/service/2/alink_data")
        }.build()
        initConfig.setUriConfig(uriConfig)

        // 启动AB
        initConfig.setAbEnable(true)
        initConfig.setAutoStart(true)

        // GAID, MAC, operator info, IMEI, serial number and ICCID collection are all switched off
        // in the config before init.
        initConfig.setGaidEnabled(false)
        ALogger.i(TAG, "[osdk_init]initAppLog set gaid enabled false")
        // 关闭setMacEnable功能，是为了停止所有 mac 地址相关逻辑
        initConfig.setMacEnable(false)
        // 关闭setOperatorInfoEnabled功能，是为了停止所有运营商相关逻辑
        initConfig.setOperatorInfoEnabled(false)
        initConfig.setImeiEnable(false)
        initConfig.setSerialNumberEnable(false)
        initConfig.setIccIdEnabled(false)

        // Passed as a lambda, so the activation parameters are built only when the delegate
        // invokes it. The did and unique id are read at that moment, not now.
        appLogDelegate?.setActiveCustomParams {
            genActiveCustomParams()
        }
        // The third argument is the top resumed activity, falling back to the activity passed to
        // init when none is resumed.
        appLogDelegate?.init(activity, initConfig, ActivityLifecycleManager.instance.getTopResumedActivity() ?: activity)

        // 在init之后再设置ua
        appLogDelegate?.setUserAgent(getUa())
        // The header is set after init, with a map built from the same common parameters, and only
        // then is mAppLogInited set.
        setHeaderInfo(activity, coreDataService)
        mAppLogInited = true
        ALogger.i(TAG, "[osdk_init]initAppLog end")
    }

    /**
     * Reads the JVM http.agent property. Both a missing property and a thrown error yield an empty
     * string.
     */
    private fun getUa(): String {
        return try {
            return System.getProperty("http.agent") ?: ""
        } catch (ex: Throwable) {
            ""
        }
    }

    /**
     * Builds the header from the common parameters, blanks four fields, adds network type, user id
     * and package name, then tags the environment. BOE is checked before PPE, so if both are open
     * the result is environment "boe" with the BOE header. If neither is open, it is "online" with
     * x_tt_env "prod".
     */
    @DexVmp(true)
    private fun setHeaderInfo(context: Context, coreDataService: ICoreDataService) {
        val headerTemp = getCommonCustomParams(coreDataService)
        // 清空 device_ip game_type business_label network_carrier 参数
        headerTemp["device_ip"] = ""
        headerTemp["game_type"] = ""
        headerTemp["business_label"] = ""
        headerTemp["network_carrier"] = ""
        // 新增 network_type user_id pkg_name 参数
        headerTemp["network_type"] = DeviceInfoUtils.getNetworkType(coreDataService.appContext)
        headerTemp["user_id"] = coreDataService.getUserId() ?: ""
        headerTemp["pkg_name"] = coreDataService.appContext.packageName

        var environment: String
        var xTtEnv: String

        if (DebugUtils.isBoeOpen(context)) {
            environment = BOE
            xTtEnv = DebugUtils.getBoeHeader(context) // 拿boe的xTtEnv
        } else if (DebugUtils.isPpeOpen(context)) {
            environment = PPE
            xTtEnv = DebugUtils.getPpeHeader(context) // 拿ppe的xTtEnv
        } else {
            environment = ONLINE
            xTtEnv = DEFAULT_ENV // 没有boe/ppe就用prod的xTtEnv
        }

        headerTemp[ENVIRONMENT] = environment
        headerTemp[X_TT_ENV] = xTtEnv

        // osdk_dl_status and osdk_switch_from are always written when switch data exists. The
        // three flag keys are added with value 1 only when their getter returns true; false or
        // null leaves them out.
        val switchData = ServiceManager.getService(ICoreDataService::class.java)?.getInitSwitchData()
        if (switchData != null) {
            headerTemp["osdk_dl_status"] = switchData.getDataLinkStatus()
            if (switchData.getOnlyDataCheckStatusOpen() == true) {
                headerTemp["osdk_data_check"] = 1
            }
            if (switchData.getOsdkStatusGetFromConfig() == true) {
                headerTemp["osdk_tcc_all"] = 1
            }
            if (switchData.getDataLinkStatusGetFromConfig() == true) {
                headerTemp["osdk_tcc_dl"] = 1
            }
            headerTemp["osdk_switch_from"] = switchData.getDataFrom()
        }

        appLogDelegate?.setHeaderInfo(headerTemp)
    }

    /**
     * Converts the common parameters to strings for activation and maps null to an empty string.
     * Example: attribution_format -1 becomes "-1", and a null unique_id becomes "". launch_id is
     * added last.
     */
    private fun genActiveCustomParams(): Map<String, String> {
        val rets = HashMap<String, String>()
        val service = ServiceManager.getService(ICoreDataService::class.java)
        val commonMap = getCommonCustomParams(service)
        for ((k, v) in commonMap.orEmpty()) {
            rets[k] = v?.toString() ?: ""
        }
        rets["launch_id"] = service.getLaunchId()
        ALogger.i(
            TAG,
            "[osdk_init]genActiveCustomParams, ticket:${rets["ticket"]}, device_id: ${rets["device_id"]}, unique_id: ${rets["unique_id"]}, launch_id: ${rets["launch_id"]}"
        )
        return rets
    }

    /**
     * Order matters here. The click-id fallback and attribution_format come first, then the fixed
     * fields, then headerInfo, which overrides any same-named key. Click-id normalisation runs
     * after that merge, so stored values are normalised too. Install status is added last.
     */
    private fun getCommonCustomParams(service: ICoreDataService): HashMap<String, Any?> {
        val params: HashMap<String, Any?> = service.getAdAttribution() ?: HashMap()
        //判断 adAttribution Map的 key click_id 是否有值
        var emptyClickId = false;
        //判断 adAttribution Map的 key click_id_nature 是否有值
        var emptyClickIdNature = false;
        if (params["click_id"] == null || params["click_id"].toString() == "") {
            emptyClickId = true;
        }
        if (params["click_id_nature"] == null || params["click_id_nature"].toString() == "") {
            emptyClickIdNature = true;
        }
        // The APK attribution fallback runs only when both click ids are empty. It reads the
        // "extra" object of the attribution JSON, and a missing key defaults to "osdk".
        // Unparseable JSON is logged and leaves both keys unset.
        if (emptyClickId && emptyClickIdNature) {
            //apk归因参数
            val apkAttribution = service.apkAttribution;
            if (apkAttribution != null && apkAttribution.isNotEmpty()) {
                try {
                    val metaJson =
                        JSONObject(apkAttribution.trim()).optJSONObject("extra");
                    if (metaJson != null) {
                        params.put("click_id", metaJson.optString("click_id", "osdk"))
                        params.put("click_id_nature", metaJson.optString("click_id_nature", "osdk"))
                    }
                } catch (e: JSONException) {
                    ALogger.w(TAG, "[osdk_parse]parse click_id failed: ", e)
                }
            }
        }
        //type 用于辨认归因数据的来源，0：归因数据与 re-attribution 接口拉取数据一致
        //1：归因数据与 re-attribution 接口拉取数据不一致
        //- 1：未获取到 Osdk 归因或 Osdk 归因数据为空
        // The comparison is null-safe. An empty or null Ex value always gives -1, whatever
        // apkAttribution holds.
        if (service.apkAttributionEx.isNullOrEmpty()) {
            params.put("attribution_format", -1)
        } else {
            // Example: Ex set and equal to apkAttribution gives 0; Ex set but apkAttribution null
            // gives 1.
            if (Objects.equals(service.apkAttribution, service.apkAttributionEx)) {
                params.put("attribution_format", 0)
            } else {
                params.put("attribution_format", 1)
            }
        }

        val packageName = service.appContext.packageName
        val pInfo = service.appContext.packageManager.getPackageInfo(packageName, 0)
        params["app_id"] = service.getConfig().appId
        params["app_package"] = packageName
        params["app_version"] = pInfo.versionName

        params["osdk_version"] = service.getHostVersion().first
        params["osdk_cp_version"] = service.getPluginVersion().first

        params["channel_op"] = "bsdk"
        params["channel_id"] = service.getPackageChannel()
        // Read at call time, so they are null when AppLog has no did or unique id yet.
        // genActiveCustomParams turns such nulls into empty strings.
        params["device_id"] = appLogDelegate?.getDid()
        params["unique_id"] = appLogDelegate?.getUserUniqueID()

        params["shunting"] = "bytedance_ad"

        if (isNeedAddIsOsdkEvent(service)) {
            params["is_osdk_event"] = true;
        }

        params["ticket"] = service.getTicketId() ?: ""
        params["union_mode_config"] = service.getConfig().unionMode

        params["union_mode"] = service.getUnionMode()
        params["osdk_all_p_version"] = service.getAllPluginVersion()

        //android_convert 或者 osdk(cp) 的类型
        params["osdk_type"] = service.getOsdkType()
        params["platform_app_id"] = "3176"
        params["osdk_env"] = service.env
        //插件组成
        params["osdk_comps"] = service.components
        //额外字段
        putPluginVersions(params, service)
        putExtraArguments(params)
        params["osdk_mock_new_user"] = DebugUtils.isMockDeviceInfo(service.appContext)
        params["is_cloud_game"] = service.getIsCloudGameValue()

        val cloudGameInfo = service.getInitConfig()?.getCloudGameInfo()
        cloudGameInfo?.let {
            val info = CloudGameInfoUtils.getCloudGameInfoParams(cloudGameInfo)
            if (info.isNotEmpty()) {
                params.putAll(info)
                ALogger.i(TAG, "[cg_3rd]init applog,put cloudGameInfo to header.custom: $info")
            }
        }
        params["screen_orientation"] = service.getConfig()?.screenOrientation ?: ""
        params["osdk_pkg_type"] = service.getConfig()?.osdkPkgType ?: 0
        params["data_link_env"] = if (service.getConfig()?.debugMode == true) 1 else 0
        params["package_channel"] = service.getInitConfig()?.getPackageChannel() ?: ""
        params["target_sdk_version"] =
            service.appContext?.applicationInfo?.targetSdkVersion ?: 0
        params["is_data_check_pkg"] = service.isDataCheck()
        // Last-write wins: a key stored through setHeaderInfoAllTimes replaces the value computed
        // above.
        params.putAll(headerInfo)
        // Null, empty, or the literal "cloud_game" all become "osdk". For example, "cloud_game" →
        // "osdk", while "abc" is kept.
        if (params["click_id"] == null || params["click_id"].toString() == "" ||
            params["click_id"].toString() == "cloud_game") {
            params["click_id"] = "osdk";
        }
        if (params["click_id_nature"] == null || params["click_id_nature"].toString() == "" ||
            params["click_id_nature"].toString() == "cloud_game") {
            params["click_id_nature"] = "osdk";
        }
        params["osdk_pkg_tag"] = service.getInitConfig()?.getPackageTag() ?: ""
        putInstallStatus(service.appContext, params)
        return params
    }

    /**
     * 判断 日志上报事件中 是否增加 is_osdk_event 字段
     * 目前只排除 Android_Convert 类型
     */
    private fun isNeedAddIsOsdkEvent(service: ICoreDataService): Boolean {
        // The comparison is exact and case-sensitive. Only the type "Android_Convert" omits
        // is_osdk_event; any other value adds it.
        return !service.osdkType.equals("Android_Convert")
    }

    /**
     * 获取应用安装状态：最近更新时间与首次安装时间不同为1，相同为0
     */
    private fun putInstallStatus(context: Context, map: MutableMap<String, Any?>) {
        try {
            val pInfo: PackageInfo =
                context.packageManager.getPackageInfo(context.packageName, 0)
            // Equal times mean the app has not been updated since install (0); any difference
            // gives 1. If the lookup throws, the error is logged and osdk_install_status is left
            // unset.
            if (pInfo.lastUpdateTime - pInfo.firstInstallTime != 0L) {
                map["osdk_install_status"] = 1
            } else {
                map["osdk_install_status"] = 0
            }
        } catch (ex: Throwable) {
            ALogger.w(TAG, "putInstallStatus for AppLog failed: ", ex)
        }
    }

    /**
     * 新增插件版本信息
     * @param params
     * @param service
     */
    private fun putPluginVersions(params: MutableMap<String, Any?>, service: ICoreDataService) {
        try {
            // 额外插件信息
            val pluginVersion = service.getAllPluginVersion()
            if (pluginVersion != null) {
                // Rewrites every occurrence of the plugin package prefix. Example: key
                // "jaldalix.plugin.pay" with value 12 becomes "p_vc_pay" = 12. Any exception is
                // logged, and keys added before it are kept.
                pluginVersion.forEach { entry ->
                    val key = entry.key.replace(PLUGIN_PKG_NAME_PREFIX, KEY_PLUGIN_VERSION_PREFIX)
                    params[key] = entry.value
                }
            }
        }catch (e: Exception){
            ALogger.w(TAG, "setPluginVersions for AppLog failed: ", e)
        }
    }

    /**
     * 添加extra前缀参数
     * @param params
     */
    private fun putExtraArguments(params: MutableMap<String, Any?>) {
        // Only keys that start with "extra_" are copied, under the same name; all other report
        // extras are ignored. A null result adds nothing.
        ExtraCapability.getReportExtra()?.let {
            for (key in it.keys) {
                if (key.startsWith("extra_")) {
                    params[key] = it[key]
                }
            }
        }
    }

    /**
     * Endpoint hosts, environment labels and header key names used when AppLog is configured and
     * its header is built.
     */
    companion object {
        private const val TAG = "AppLogInitService"

        private const val TOB_URI = "https://toblog.ctobsnssdk.com"
        private const val OCEAN_URI = "https://log-api.oceanengine.com"
        private const val SUCCESS_URI = "https://success.ctobsnssdk.com"
        private const val LINK_URI = "https://toblog-alink.ctobsnssdk.com"

        private const val CLICK_ID = "click_id"
        private const val CLICK_ID_NATURE = "click_id_nature"
        private const val ENVIRONMENT = "environment"
        private const val KEY_PLUGIN_VERSION_PREFIX = "p_vc_"

        private const val X_TT_ENV = "x_tt_env"

        /**
         * Sent as x_tt_env together with environment "online" when neither BOE nor PPE is open.
         */
        private const val DEFAULT_ENV = "prod"
        private const val ONLINE = "online"
        private const val BOE = "boe"
        private const val PPE = "ppe"

        private const val ATTRIBUTION_FORMAT = "attribution_format"

        // 插件包名前缀
        private const val PLUGIN_PKG_NAME_PREFIX = "jaldalix.plugin."
    }
}
