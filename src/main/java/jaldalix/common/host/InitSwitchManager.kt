/*
 * Fetches a switch configuration from the server at startup, publishes it to CommonCoreData, then
 * runs the caller's completion callback on the main thread. startInit either skips the fetch,
 * waits for connectivity through the network-change listener (isAvailable), or calls
 * requestSwitchData, which moves performRequest onto the network executor. performRequest makes up
 * to MAX_RETRY_COUNT attempts with growing timeouts and reports each one through reportResult. It
 * ends in onRequestSuccess, which also caches the data, or onRequestFail, which falls back to the
 * cached copy. Every method first calls PatchProxy.proxy with changeQuickRedirect; a non-null
 * result makes the method return early or return that result instead.
 */
package jaldalix.common.host

import android.content.Context
import android.os.Looper
import com.bytedance.ttgame.tob.common.host.api.config.InitSwitchData
import com.bytedance.ttgame.tob.common.host.base.api.utils.NetworkChangeManager
import com.bytedance.ttgame.tob.common.host.base.api.utils.NetworkChangeReceiver
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.common.host.framework.cache.CachedDataUtils
import com.bytedance.ttgame.tob.common.host.framework.network.AppExecutors
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import osdk.okhttp3.FormBody
import osdk.okhttp3.OkHttpClient
import osdk.okhttp3.Request
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * One shared instance comes from getInstance. startInit must run before isAvailable, because it
 * sets the lateinit context and callback that isAvailable reuses.
 */
class InitSwitchManager : NetworkChangeReceiver.INetworkAvailable {
    private lateinit var context: Context
    private lateinit var onCompleted: () -> Unit
    /**
     * The same Gson parses the server's data field and writes and reads the cached copy, so the
     * cache holds the same JSON shape as the response.
     */
    private val gson = Gson()

    fun startInit(context: Context, onCompleted: () -> Unit) {
        if (PatchProxy.proxy(arrayOf(context, onCompleted), this, changeQuickRedirect, false, "20938798dbb55332c2689b1c7f88b156") != null) {
            return
        }
        this.context = context
        this.onCompleted = onCompleted
        // On the skip path the data gets dataSource -1 and the callback runs without any network
        // or cache access.
        if (!CommonCoreData.getInstance().needRequestDataLinkSwitch()) {
            ALogger.i(TAG, "[initSwitch]No need to request DataLinkSwitch")
            CommonCoreData.getInstance().setInitSwitchData(InitSwitchData(dataSource = -1))
            runOnMainThread(onCompleted)
            return
        }
        // When offline, nothing is requested until the listener later reports isAvailable(true).
        if (NetworkChangeReceiver.isNetworkAvailable(context)) {
            requestSwitchData(context, onCompleted)
        } else {
            NetworkChangeManager.getInstance().register(context, this)
        }
    }

    override fun isAvailable(isAvailable: Boolean) {
        if (PatchProxy.proxy(arrayOf<Any>((if (isAvailable) 1 else 0).toByte()), this, changeQuickRedirect, false, "76f7c119ff65e1c353f9a1e7eca85c61") != null) {
            return
        }
        ALogger.i(TAG, "[initSwitch]Network is changed available：$isAvailable")
        // A false notification is ignored and the listener stays registered. Unregistering before
        // the request keeps a later network change from starting a second request.
        if (isAvailable) {
            NetworkChangeManager.getInstance().unRegisterNetworkChangeReceiver(context, this)
            requestSwitchData(context, onCompleted)
        }
    }

    private fun requestSwitchData(context: Context, onCompleted: () -> Unit) {
        if (PatchProxy.proxy(arrayOf(context, onCompleted), this, changeQuickRedirect, false, "13ad96f174cd77a288ec1056fc5752b1") != null) {
            return
        }
        ALogger.i(TAG, "[initSwitch]Request DataLinkSwitch")
        // start is taken before dispatch, so total_duration in reportResult includes the time
        // spent waiting for the network executor.
        val start = System.currentTimeMillis()
        CommonCoreData.getInstance().sendLog("init_switch_request", null)
        AppExecutors.getInstance().networkIO().execute {
            performRequest(context, onCompleted, start)
        }
    }

    private fun performRequest(context: Context, onCompleted: () -> Unit, start: Long) {
        if (PatchProxy.proxy(arrayOf(this, context, onCompleted, start), null, changeQuickRedirect, true, "da8dc6e90841e9442f0bb9822a677c64") != null) {
            return
        }
        // The request is built once and reused for every attempt; only the timeouts on the shared
        // builder change between attempts.
        val request = buildRequest(context)
        val clientBuilder = OkHttpClient().newBuilder()
            .retryOnConnectionFailure(true)
            .followRedirects(true)
        val timeouts = getRetryTimeouts()

        for (i in 1..MAX_RETRY_COUNT) {
            // Attempt i uses the i-th configured timeout, or the last one when the list is
            // shorter. With [1000, 3000], attempts 1, 2 and 3 use 1000, 3000 and 3000 ms.
            val timeout = timeouts.getOrElse(i - 1) { timeouts.last() }
            val intervalStart = System.currentTimeMillis()
            // logId stays empty when the call throws before any response headers arrive.
            var logId: String? = ""
            try {
                ALogger.i(TAG, "[initSwitch]Retrying request with timeout: $timeout ms")
                clientBuilder.connectTimeout(timeout, TimeUnit.MILLISECONDS)
                clientBuilder.readTimeout(timeout, TimeUnit.MILLISECONDS)
                clientBuilder.writeTimeout(timeout, TimeUnit.MILLISECONDS)

                val call = clientBuilder.build().newCall(request)
                val response = call.execute()
                logId = response.headers().get("x-tt-logid")

                // Any 2xx response ends the loop in every branch, including a non-zero
                // status_code, so no retry follows. Only non-2xx codes and thrown exceptions lead
                // to the next attempt.
                if (response.isSuccessful) {
                    if (response.body() == null) {
                        onRequestFail(onCompleted)
                        reportResult(false, ERROR_NULL_BODY, "Request Fail with RespondBody null", intervalStart, start, i, timeout)
                        ALogger.e(TAG, "[initSwitch]Request Fail with RespondBody null, log_id: $logId")
                        return
                    }
                    // A body that is not a JSON object throws JSONException, and the catch below
                    // turns that into another attempt.
                    val responseData = response.body()?.string()?.let { JSONObject(it) }
                    if (responseData != null) {
                        // get returns a boxed value, so the check passes only for an integer 0. A
                        // string "0" takes the failure branch.
                        if (responseData.get("status_code") == SUCCESS_CODE) {
                            // The data object is turned back into text and parsed into
                            // InitSwitchData. A missing key throws JSONException and a shape
                            // mismatch throws JsonSyntaxException; both cause a retry. The copy
                            // stamps dataSource 1.
                            val data = responseData.get("data").toString()
                            ALogger.i(TAG, "[initSwitch]Request Success ,data $data, log_id: $logId")
                            onRequestSuccess(gson.fromJson(data, InitSwitchData::class.java)
                                .copy(dataSource = 1), onCompleted)
                            reportResult(true, SUCCESS_CODE, "", intervalStart, start, i, timeout)
                        } else {
                            ALogger.w(TAG, "[initSwitch]Request Success with status_code！=$SUCCESS_CODE, log_id: $logId responseData: $responseData")
                            onRequestFail(onCompleted)
                            // optInt and optString give 0 and an empty string when the server
                            // leaves out those fields.
                            reportResult(false, responseData.optInt("status_code"), responseData.optString("message"), intervalStart, start, i, timeout)
                        }
                    }
                    return
                } else {
                    // Closing releases the connection before the next attempt reuses the client
                    // builder.
                    response.close()
                    reportResult(false, ERROR_REQUEST_FAILED, "网络请求失败,code:[${response.code()}] msg:${response.message()}", intervalStart, start, i, timeout)
                    ALogger.e(TAG, "[initSwitch]Request failed with code: ${response.code()}, log_id: $logId")
                }
            } catch (e: IOException) {
                reportResult(false, ERROR_IO, e.toString(), intervalStart, start, i, timeout)
                ALogger.e(TAG, "[initSwitch]Request failed with exception: $e, log_id: $logId")
            } catch (e: JsonSyntaxException) {
                reportResult(false, ERROR_JSON_PARSE, e.toString(), intervalStart, start, i, timeout)
                ALogger.e(TAG, "[initSwitch]Json Parse with exception: $e, log_id: $logId")
            } catch (e: JSONException) {
                reportResult(false, ERROR_JSON, e.toString(), intervalStart, start, i, timeout)
                ALogger.e(TAG, "[initSwitch]Json Exception with exception: $e, log_id: $logId")
            } catch (e: Exception) {
                reportResult(false, ERROR_UNKNOWN, e.toString(), intervalStart, start, i, timeout)
                ALogger.e(TAG, "[initSwitch]Exception with exception: $e, log_id: $logId")
            }
        }
        // This is reached only when every attempt ended in a non-2xx code or an exception.
        onRequestFail(onCompleted)
    }

    private fun onRequestSuccess(data: InitSwitchData, onCompleted: () -> Unit) {
        if (PatchProxy.proxy(arrayOf(data, onCompleted), this, changeQuickRedirect, false, "0beba6668cbbd913b9e11b114a6050de") != null) {
            return
        }
        ALogger.i(TAG, "[initSwitch]onRequestSuccess $data")
        // The data is cached before it is published. cacheSwitchData swallows write errors, so the
        // publish and the callback still happen.
        cacheSwitchData(data)
        CommonCoreData.getInstance().setInitSwitchData(data)
        runOnMainThread(onCompleted)
    }

    private fun onRequestFail(onCompleted: () -> Unit) {
        if (PatchProxy.proxy(arrayOf(onCompleted), this, changeQuickRedirect, false, "83da7888d016fee276164dcaad1ccdd9") != null) {
            return
        }
        // readCache never returns null. It falls back to a default InitSwitchData, so
        // CommonCoreData always receives a value.
        val cachedData = readCache()
        CommonCoreData.getInstance().setInitSwitchData(cachedData)
        ALogger.i(TAG, "[initSwitch]onRequestFail use cache $cachedData")
        runOnMainThread(onCompleted)
    }

    private fun runOnMainThread(onCompleted: () -> Unit) {
        if (PatchProxy.proxy(arrayOf(onCompleted), this, changeQuickRedirect, false, "f15750301e066fb01a87bf7fff6e1575") != null) {
            return
        }
        // On the main thread the callback runs synchronously inside this call. From the network
        // thread it is posted to the main executor.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            onCompleted()
        } else {
            AppExecutors.getInstance().mainThread().execute { invokeCallback(onCompleted) }
        }
    }

    private fun invokeCallback(onCompleted: () -> Unit) {
        if (PatchProxy.proxy(arrayOf(onCompleted), null, changeQuickRedirect, true, "881bf250eb4238ed7d03487ce2f00ec6") != null) {
            return
        }
        onCompleted.invoke()
    }

    private fun cacheSwitchData(data: InitSwitchData) {
        if (PatchProxy.proxy(arrayOf(data), this, changeQuickRedirect, false, "eac575026309a81895218a4ff506f0a7") != null) {
            return
        }
        // runCatching discards any failure from serialisation or storage.
        runCatching {
            CachedDataUtils.putString(CACHE_KEY, gson.toJson(data))
        }
    }

    private fun readCache(): InitSwitchData {
        val proxy = PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, "df2ea9ce0eba5fcd12b26dbc3cc33e96")
        if (proxy != null) return proxy.result as InitSwitchData
        val json = CachedDataUtils.getString(CACHE_KEY)
        // There are three outcomes: nothing stored gives the default, parseable JSON gives the
        // parsed data, and a parse error is logged and gives the default.
        return if (json.isNullOrEmpty()) {
            InitSwitchData()
        } else {
            try {
                // dataSource is overwritten with 2, replacing the 1 that was stored when the data
                // was cached.
                gson.fromJson(json, InitSwitchData::class.java)?.copy(dataSource = 2) ?: InitSwitchData()
            } catch (e: Exception) {
                ALogger.e(TAG, "[initSwitch]Json Parse with exception: ${e.message}")
                InitSwitchData()
            }
        }
    }

    /**
     * moduleName is matched against the configured components, and only moduleId is sent to the
     * server.
     */
    enum class ModuleType(val moduleId: Int, val moduleName: String) {
        DataLink(1, "datalink"),
        Douyin(2, "aweme"),
        Share(3, "share"),
        ScreenRecord(4, "screenrecord"),
        CloudGame(5, "cloudgame"),
        Broadcast(6, "livebroadcast"),
        TeamPlay(7, "teamplay"),
        Profile(8, "profile"),
        UG(9, "ug")
    }

    private fun getRetryTimeouts(): List<Long> {
        val proxy = PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, "2b3b21c94d298bd38169a7d7da40c657")
        if (proxy != null) return proxy.result as List<Long>
        // The list needs at least one entry, because performRequest falls back to last() for
        // attempts beyond its size.
        return NetworkConfig.getInstance().retryTimeouts
    }

    private fun buildRequest(context: Context): Request {
        val proxy = PatchProxy.proxy(arrayOf<Any>(context), this, changeQuickRedirect, false, "c9aeb02200382551a6862502504f0ad5")
        if (proxy != null) return proxy.result as Request
        // Each field is form-encoded. os is always "1", and is_data_check is sent as the text
        // "true" or "false".
        val body = FormBody.Builder()
            .add("app_id", CommonCoreData.getInstance().config.appId)
            .add("os", "1")
            .add("package_name", context.packageName)
            .add("modules", buildModulesJson().toString())
            .add("is_data_check", isDataCheck().toString())
            .add("osdk_type", CommonCoreData.getInstance().config.osdkType)
            .add("osdk_version", CommonCoreData.getInstance().hostVersion.first)
            .build()
        body.apply {
            var params = ""
            // This builds a single log line such as "[app_id]: 123 [os]: 1 ".
            for (i in 0 until size()) {
                params += "[${name(i)}]: ${value(i)} "
            }
            ALogger.i(TAG, "[initSwitch]request form body: $params")
        }
        return Request.Builder().url(SDK_INIT_PARAMS_URL).post(body).build()
    }

    // Collects the ids of the modules whose names occur in the component list
    private fun buildModulesJson(): JSONArray {
        val proxy = PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, "45c7a50ffcbb243a862a0091e7fc494a")
        if (proxy != null) return proxy.result as JSONArray
        val components = CommonCoreData.getInstance().components
        val modules = ArrayList<Int>()
        // Ids follow enum declaration order, not component order. For example, components holding
        // "ug" and "share" yield [3, 9].
        for (module in ModuleType.values()) {
            if (components.contains(module.moduleName)) {
                modules.add(module.moduleId)
            }
        }
        ALogger.i(TAG, "[initSwitch]module: $modules")
        return JSONArray(modules)
    }

    private fun isDataCheck(): Boolean {
        val proxy = PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, "63c8152d3806ada56f21f6e6ee1bc030")
        if (proxy != null) return proxy.result as Boolean
        return DataCheckUtils.isDataCheck()
    }

    // 上报埋点
    private fun reportResult(
        success: Boolean,
        failStatus: Int,
        failMsg: String,
        intervalStartTime: Long,
        totalStartTime: Long,
        requestIndex: Int,
        timeout: Long
    ) {
        if (PatchProxy.proxy(arrayOf<Any>((if (success) 1 else 0).toByte(), failStatus, failMsg, intervalStartTime, totalStartTime, requestIndex, timeout), this, changeQuickRedirect, false, "e5464c1f9e62e6dc8af57776e0180c1a") != null) {
            return
        }
        // intervalDuration covers only this attempt, while totalDuration runs from the moment
        // requestSwitchData was called. Both duration and this_duration carry the per-attempt
        // value.
        val intervalDuration = System.currentTimeMillis() - intervalStartTime
        val totalDuration = System.currentTimeMillis() - totalStartTime
        // For example, a failed third attempt (requestIndex 3) or any success marks is_last_time
        // true, and failed attempts 1 and 2 mark it false.
        val isLastRequest = success || requestIndex == MAX_RETRY_COUNT
        val result = JSONObject().apply {
            put("result", if (success) "success" else "fail")
            put("fail_status", failStatus)
            put("fail_msg", failMsg)
            put("duration", intervalDuration)
            put("this_duration", intervalDuration)
            put("request_time", requestIndex)
            put("is_last_time", isLastRequest)
            put("total_duration", totalDuration)
            put("timeout_interval", timeout)
        }
        // One result event is sent per attempt, following the single init_switch_request event
        // sent before dispatch.
        CommonCoreData.getInstance().sendLog("init_switch_result", result)
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        /**
         * SYNCHRONIZED makes concurrent first calls to getInstance share one instance.
         */
        val instanceLazy: Lazy<InitSwitchManager> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { InitSwitchManager() }
        /**
         * This getter is evaluated on each access, so the serverUrl in effect when buildRequest
         * runs is the one used.
         */
        private val SDK_INIT_PARAMS_URL get() = CommonCoreData.getInstance().config.serverUrl + "/osdk/gamecp/account/v1/get_sdk_init_params/"
        private const val MAX_RETRY_COUNT = 3
        private const val CACHE_KEY = "key_cached_init_switch_data"
        private const val SUCCESS_CODE = 0
        /**
         * The local failure codes are negative. For a 2xx response with a non-zero status_code,
         * the server's own code is reported instead.
         */
        private const val ERROR_REQUEST_FAILED = -199
        private const val ERROR_NULL_BODY = -200
        private const val ERROR_IO = -201
        private const val ERROR_JSON = -202
        private const val ERROR_JSON_PARSE = -203
        private const val ERROR_UNKNOWN = -299
        private const val TAG = "InitSwitch"

        fun getInstance(): InitSwitchManager {
            // As in the other methods, a non-null proxy result replaces the lazily created
            // singleton.
            val proxy = PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, "f604aaa7e4b26d98d890c015e1c8a267")
            if (proxy != null) return proxy.result as InitSwitchManager
            return instanceLazy.value
        }
    }
}
