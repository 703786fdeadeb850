/*
 * Owns one ReportManager. init creates it as an AdParkBridge when SDKConfig.isUseAdKit is set, and
 * as a DAPReportService otherwise, then registers it with ServiceManager. All work on it runs in
 * order on the single worker thread: channel info, start, events, and activity and login updates.
 * Because of that order, events sent after init queue behind start. Until init sets manager,
 * events are dropped and observer updates are ignored. Role reports and SLS params do not use the
 * manager: they post to the SDK server or read the current user and the last reported role.
 */
package com.galnotra.sdk.report

import android.app.Activity
import android.content.Context
import android.os.Build
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.base.adapi.AdParamsProvider
import com.galnotra.sdk.base.adapi.AdParkBridge
import com.galnotra.sdk.base.adapi.AdParkBridgeService
import com.galnotra.sdk.base.adapi.AdSDKCallback
import com.galnotra.sdk.base.adapi.HostAdServices
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.log.LogReporterFactory
import com.galnotra.sdk.base.model.RoleInfo
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.base.network.JsonResponse
import com.galnotra.sdk.base.observer.BaseObserver
import com.galnotra.sdk.base.observer.ObserverCmd
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.base.report.DAPReportService
import com.galnotra.sdk.base.report.ReportManager
import com.galnotra.sdk.base.report.ReportSwitches
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.spi.ServiceProvider
import com.galnotra.sdk.common.util.ChannelUtil
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.ReportUtil
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.logalihelper.contant.LogType
import com.galnotra.sdk.report.dap.DAPEvent
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.Executors

/**
 * The SDK's reports: the game's events to the attribution reporters of the generation that
 * SDKConfig.isUseAdKit picks, role info and client logs to the SDK server, and the SLS params.
 */
object LLHReport {
    private const val TAG = "LLHReport"
    private const val REQUEST_REPORT_INIT = "/api/park/sdk/report/init"
    private const val REQUEST_ROLE = "/api/park/sdk/report/role"

    /** The reporters are called one at a time, in order, off the caller's thread. */
    private val worker = Executors.newSingleThreadExecutor()

    /**
     * Set in init and volatile, so sendDAPEvent and the observer see it from other threads.
     */
    @Volatile
    private var manager: ReportManager<*>? = null

    /**
     * The last role given to reportRoleInfo. The SLS common params leave out the role fields until
     * the game reports a role.
     */
    @Volatile
    private var roleInfo: RoleInfo? = null

    /**
     * Creates the reporters, registers their services, then reads their channels and starts them
     * once the SDK server's report init has answered.
     */
    internal fun init(sdkContext: SDKContext) {
        // A missing list gives an empty one, so fetchSwitches asks for no type and returns an
        // empty map.
        val types = SDKConfig.getConfigParams().reportTypes.orEmpty()
        val services = ServiceManager.getInstance()
        val reportManager = if (SDKConfig.isUseAdKit) {
            AdParkBridge(types).also {
                services.put(ServiceProvider(AdParkBridgeService::class.java, it))
                services.put(ServiceProvider(AdParamsProvider::class.java, HostAdServices))
                services.put(ServiceProvider(AdSDKCallback::class.java, HostAdServices))
            }
        } else {
            DAPReportService(types).also { services.put(ServiceProvider(DAPReportService::class.java, it)) }
        }
        manager = reportManager
        // Added after manager is set, so the observer's first update already finds it.
        Observables.getInternal().addObserver(observer)
        // fetchSwitches makes a blocking request, so it runs on the worker. Events sent in the
        // meantime wait behind start.
        worker.execute {
            reportManager.initChannelInfo(sdkContext.application)
            reportManager.start(sdkContext, fetchSwitches(types))
        }
    }

    private fun fetchSwitches(types: List<String>): Map<String, ReportSwitches> {
        val params = mapOf(
            "app_id" to SDKConfig.getConfigParams().appId.orEmpty(),
            "report_types" to types.joinToString(",")
        )
        val response = HttpsEngine.getInstance().postHttpsRequestSync(REQUEST_REPORT_INIT, params)
        val json = if (response.isSuccess) JsonResponse.parseData(REQUEST_REPORT_INIT, response.responseMsg) else null
        val data = json?.takeIf { it.isSuccess }?.data
        // Without an answer no event is switched on, and the reporters still start.
        if (data == null) {
            LLog.w(TAG, "report init failed: ${response.responseMsg}")
        }
        // Each requested type gets an entry. For example, types ["a","b"] with data
        // {"a":{"white":["x"],"report":["y"]}} give a → ({x},{y}) and b → two empty sets.
        return types.associateWith { type ->
            val switches = data?.optJSONObject(type)
            ReportSwitches(switches?.optJSONArray("white").toSet(), switches?.optJSONArray("report").toSet())
        }
    }

    /**
     * A null array gives an empty set, and duplicate entries collapse into one.
     */
    private fun JSONArray?.toSet(): Set<String> = if (this == null) emptySet() else (0 until length()).map { getString(it) }.toSet()

    fun sendDAPEvent(event: DAPEvent) {
        // Before init the event is logged and dropped, not kept for later.
        val reportManager = manager ?: return LLog.w(TAG, "reports not started, ${event.eventName} dropped")
        worker.execute { reportManager.report(event) }
    }

    /** The device and package tags of the SDK's logs. */
    fun getSLSTagParam(context: Context): Map<String, String> {
        // Values here may be null; nonEmpty drops them, so an unreadable version name leaves out
        // app_version.
        val params = linkedMapOf(
            "app_id" to SDKConfig.getConfigParams().appId,
            "package_name" to context.packageName,
            "app_version" to runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull(),
            "os" to "android",
            "os_version" to Build.VERSION.RELEASE,
            "device_model" to Build.MODEL,
            "oaid" to ReportUtil.getOaIdFromSp(context),
        )
        // Channel entries are added last, so a same-named key replaces the device tag above.
        params.putAll(ChannelUtil.getDapInfo(context))
        return nonEmpty(params)
    }

    /** The player's params of the SDK's logs: the logged-in user and the role the game set. */
    fun getSLSCommonParam(): Map<String, String> {
        val user = UserManager.getInstance().currentUser
        val role = roleInfo
        return nonEmpty(
            linkedMapOf(
                "app_uid" to user?.appUid?.toString(),
                "role_id" to role?.roleId,
                "role_name" to role?.roleName,
                "server_id" to role?.serverId?.toString(),
                "server_name" to role?.serverName,
                "level" to role?.level?.toString(),
                "vip_level" to role?.vipLevel?.toString(),
            )
        )
    }

    /**
     * Keeps insertion order and drops null or empty values: {a="1", b=null, c=""} gives {a="1"}.
     */
    private fun nonEmpty(params: Map<String, String?>): Map<String, String> {
        val out = LinkedHashMap<String, String>()
        params.forEach { (key, value) -> if (!value.isNullOrEmpty()) out[key] = value }
        return out
    }

    fun sendClientLog(eventName: String, keyValue: HashMap<String, String>?) {
        // A null map becomes "{}", sent as a JSON object string under custom_content.
        val content = JSONObject(keyValue.orEmpty()).toString()
        LogReporterFactory.getInstance().send(LogType.LOGGER_GAME, eventName, mapOf("custom_content" to content), true)
    }

    fun reportRoleInfo(eventType: Int, role: RoleInfo) {
        // Stored before sending, so the SLS params carry this role even if this report fails.
        roleInfo = role
        // The common params already hold this role's fields and the current uid; only the fields
        // specific to this report are added.
        val params = HashMap(getSLSCommonParam())
        params["app_id"] = SDKConfig.getConfigParams().appId.orEmpty()
        params["event_type"] = eventType.toString()
        params["guild_id"] = role.guidId.toString()
        params["guild_name"] = role.guidName.orEmpty()
        params["balance"] = role.balance.toString()
        params["create_role_time"] = role.createRoleTime.toString()
        // Asynchronous; a failure is only logged and is not retried or reported to the caller.
        HttpsEngine.getInstance().postHttpsRequest(REQUEST_ROLE, params) { response ->
            if (!response.isSuccess) LLog.w(TAG, "role report failed: ${response.responseMsg}")
        }
    }

    private val observer = object : BaseObserver() {
        // Every update is ignored until init has set manager; commands other than those below pass
        // through untouched.
        override fun onUpdate(cmd: Int, params: Array<Any?>) {
            val reportManager = manager ?: return
            when (cmd) {
                ObserverCmd.ACTIVITY_RESUME, ObserverCmd.ACTIVITY_PAUSE -> {
                    // An update whose first param is not an Activity is ignored. Resume and pause
                    // share one call, told apart by the boolean.
                    val activity = params.firstOrNull() as? Activity ?: return
                    worker.execute { reportManager.onActivity(activity, cmd == ObserverCmd.ACTIVITY_RESUME) }
                }
                // (true, 0, User) after a login; a new user counts as a register
                ObserverCmd.LOGIN -> {
                    // A missing or non-User third param drops the update.
                    val user = params.getOrNull(2) as? User ?: return
                    worker.execute { reportManager.reportUser(user, user.userInfo.isNewReg) }
                }
            }
        }
    }
}
