/*
 * Implements the web page bridge callbacks for a FullScreenWebActivity, reached only through a
 * weak reference, so most actions silently do nothing once that activity has been collected.
 * Navigation requests hand off to LilithSDK, BrowserStarter or MiniProgramManager. Report calls
 * parse a JSON string and pass its fields to LogReporterFactory. getBizInfo maps a function name
 * to a data map built from preset data, config and device values, or user info fetched on the main
 * thread. JSON and URL failures are caught and logged rather than thrown to the page.
 */
package com.galnotra.sdk.base.js

import android.content.pm.ActivityInfo
import android.os.Build
import androidx.activity.ComponentActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.R
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.log.LogReporterFactory
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.base.strategy.minipro.MiniProReq
import com.galnotra.sdk.base.web.BrowserStarter
import com.galnotra.sdk.base.web.FullScreenWebActivity
import com.galnotra.sdk.base.web.WebViewParams
import com.galnotra.sdk.common.util.AppUtils
import com.galnotra.sdk.common.util.DeviceUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.NotchUtils
import com.galnotra.sdk.common.util.ReportUtil
import com.galnotra.sdk.gamekit.miniprogram.MiniProgramManager
import com.galnotra.sdk.presetdata.LLHLogPresetDataType
import com.galnotra.sdk.presetdata.PresetDataManager
import com.galnotra.sdk.report.LLHReport
import com.galnotra.sdk.webkit.LLWebBizHandler
import com.galnotra.sdk.webkit.LLWebMiniProConfig
import com.galnotra.sdk.webkit.LLWebUIConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.net.URL
import java.util.regex.Pattern

open class SDKWebBizHandler(activity: FullScreenWebActivity) : LLWebBizHandler {


    /**
     * Held weakly so the handler does not keep the web activity alive; every use goes through
     * get() and skips the work when it returns null.
     */
    private val _activityRef: WeakReference<FullScreenWebActivity> = WeakReference(activity)

    private val TAG = "SDKWebBizHandler"

    override fun openWebView(
        activity: ComponentActivity,
        url: String,
        uiConfig: LLWebUIConfig
    ) {
        _activityRef.get()?.let { webActivity ->
            val params = WebViewParams(url)
            // The new page inherits the current page's orientation, and the header and
            // close-button flags are inverted from the hide flags in uiConfig.
            params.orientation = webActivity.currentOrientation()
            params.showHeader = !uiConfig.isHideHeader
            params.showCloseBtn = !uiConfig.isHideCloseBtn
            params.title = uiConfig.title
            BrowserStarter.startWebView(activity, params)

        }
    }

    override fun openBindView(activity: ComponentActivity) {
        // The lambda parameter shadows the activity argument, so the bind flow starts from the
        // held FullScreenWebActivity rather than the caller's activity; the switch-account, pass
        // and QR-scan handlers below do the same.
        _activityRef.get()?.let { activity ->
            LilithSDK.getInstance().startBindAccount(activity)

        }
    }

    override fun openSwitchAccountView(activity: ComponentActivity) {
        _activityRef.get()?.let { activity ->
            LilithSDK.getInstance().showSwitchAccount(activity)
        }
    }

    override fun openPassView(activity: ComponentActivity) {
        _activityRef.get()?.let { activity ->
            LilithSDK.getInstance().switchOrLinkAccount(activity)
        }
    }

    override fun notifyEvent(activity: ComponentActivity, eventName: String) {
        //  no impl
    }

    override fun openPSP(
        activity: ComponentActivity,
        ext: JSONObject?
    ) {
        // Tags the request with source 2 before it is serialised; when ext is null the template
        // yields the text "null", which is what the customer service page receives.
        ext?.put("source", 2)
        LilithSDK.getInstance().showCustomerServicePage("$ext")
    }

    override fun startQRCodeScanner(activity: ComponentActivity) {
        _activityRef.get()?.let { activity -> LilithSDK.getInstance().startScanLogin(activity) }

    }

    override fun openMiniProgram(activity: ComponentActivity, config: LLWebMiniProConfig) {
        // The held activity serves only as a presence check here; the mini program starts only
        // while the web page is alive, and its result callback only logs extraData.
        _activityRef.get()?.run {
            val mpReq = MiniProReq(config.appId, config.path, config.state)
            MiniProgramManager.startMiniProgram(req = mpReq) { _, extraData ->
                LLog.d(TAG, "redirect2MP extraData = $extraData")
            }
        }
    }

    override fun report(activity: ComponentActivity, content: String) {


        LLog.d(TAG, "report, content = $content")
        try {
            val jsonObject = JSONObject(content)
            // This handler reads snake_case keys while reportClientLog reads camelCase ones;
            // optString returns an empty string for a missing key, so an absent field uploads as
            // empty rather than failing.
            val event = jsonObject.optString("event_name")
            val reportContent = jsonObject.optString("custom_content")
            LogReporterFactory.getInstance().uploadLogWithCustomContent(event, "", reportContent, 0, false)
        } catch (e: Exception) {
            LLog.e(TAG, "report exception ", e)
        }

    }

    override fun reportClientLog(activity: ComponentActivity, content: String) {

        LLog.d(TAG, "reportClientLog, content = $content")
        try {
            val jsonObject = JSONObject(content)
            val event = jsonObject.optString("eventName")
            val reportContent = jsonObject.optString("customContent")
            // Gson parses customContent into a map whose numeric values come back as Double by
            // default, so an input of {"count":3} reaches the uploader as 3.0.
            val reportMap = Gson().fromJson<HashMap<String, Any?>>(
                reportContent,
                object : TypeToken<HashMap<String, Any?>>() {}.type
            )
            LogReporterFactory.getInstance().uploadLogSDKInternal(event, reportMap)
        } catch (e: Exception) {
            LLog.e(TAG, "reportClientLog exception ", e)
        }

    }

    override fun notifyPurchaseResult(activity: ComponentActivity, params: String?) {
        LLog.d(TAG, "notifyPurchaseResult, content = $params")
        // Null or blank input is dropped before parsing, so no notification reaches the page.
        if (params.isNullOrBlank()) {
            return
        }
        try {
            val result = JSONObject(params)
            // Adding method lets the page-side bridge identify this payload as a purchase result;
            // it is delivered only if the web activity is still alive.
            result.put("method", "notifyPurchaseResult");

            _activityRef.get()?.jsBridgeNotify(result)

        } catch (e: Exception) {
            LLog.d(TAG, "notifyPurchaseResult exception ", e)
        }
    }

    override fun sendCommandsToGame(params: String?) {
        LLog.d(TAG, "sendGameData, content = $params")
        // Only null is rejected up front; a blank or malformed string makes JSONObject throw, and
        // the catch below logs it.
        if (params == null) {
            return
        }
        try {
            val jsonObject = JSONObject(params)
            // A missing close_page key reads as false, so the SDK UI closes only when the page
            // sets it explicitly; content is still forwarded to the game in both cases.
            if (jsonObject.optBoolean("close_page")) {
                LilithSDK.getInstance().closeSDKUI()
            }
            val content = jsonObject.optString("content")
            LLHJSCommunicationManager.notifyGame(content)
        } catch (e: Exception) {
            LLog.d(TAG, "sendCommandsToGame exception", e)
        }

    }

    override suspend fun getBizInfo(activity: ComponentActivity, func: String): Map<String, Any?>? {
        // Any function name not listed returns null, which is also what the user, system and
        // common info branches return once the web activity is gone.
        return when (func) {
            // 账号参数
            "getAccountPresetParams" -> PresetDataManager.getPresetData(LLHLogPresetDataType.ACCOUNT)
            // 支付参数
            "getPaymentPresetParams" -> PresetDataManager.getPresetData(LLHLogPresetDataType.PAY)
            // sls埋点参数
            "getSLSTrackingParams" -> getReportInfo()
            // 获取系统信息
            "getSystemInfo" -> getSystemInfo()
            // 获取公共参数
            "getCommonInfo" -> getCommonInfo()
            // 获取当前用户帐号信息
            "getUserInfo" -> getUserInfo()
            else -> null
        }

    }

    private suspend fun getUserInfo(): Map<String, Any?>? {

        _activityRef.get()?.let {
            // 切换到主线程执行
            return withContext(Dispatchers.Main) {
                SDKWebBizHandlerExt.getUserInfoBlock(it, this@SDKWebBizHandler)
            }

        }
        return null

    }

    private fun getSystemInfo(): Map<String, Any>? {
        _activityRef.get()?.let {
            val deviceOrientation =
                when (it.currentOrientation()) {
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE -> "landscape"
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT -> "portrait"
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE -> "landscape"
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT -> "portrait"
                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE -> "landscape"
                    else -> "portrait"
                }

            val context = it

            val displayName = AppUtils.getAppName(context) ?: ""
            val sdkVersion = AppUtils.getSDKVersionName(context) ?: ""
            return mapOf(
                "gameName" to it.getString(R.string.app_name),
                "gameDisplayName" to displayName,
                "packageName" to it.packageName,
                "gameId" to SDKConfig.getConfigParams().getGameId(),
                "lang" to SDKConfig.getLocale().language,
                "envId" to SDKConfig.getEnvId(),
                "appVersion" to AppUtils.getVersionCode(context),
                "sdkVersion" to sdkVersion,
                "statusBarHeight" to NotchUtils.getStatusBarHeight(it),
                "brand" to Build.BRAND,
                "model" to Build.MODEL,
                "osType" to "Android",
                "osVersion" to Build.VERSION.SDK_INT,
                "deviceName" to DeviceUtils.getUserDeviceName(),
                "deviceOrientation" to deviceOrientation
            )
        }
        return null
    }

    private fun getCommonInfo(): Map<String, Any>? {
        _activityRef.get()?.let {
            val currentUrl = it.currentUrl
            // Request parameters are exposed only to a page whose host passes checkUrlValid; a
            // blank URL or a host outside the list yields null.
            if (currentUrl.isNullOrBlank() || !checkUrlValid(currentUrl)) return null
            val params = HttpsEngine.getInstance().requestParamsWrapper.wrapRequestParams(null)
            // The host list is sent as a JSON array string, so a list of two hosts becomes
            // ["a.com","b.com"] inside a single parameter value; is_compliance_mode is the text
            // "1" or "0".
            params["park_svr"] = JSONArray(SDKConfig.getConfigParams().getSdkHostList()).toString()
            params["is_compliance_mode"] = if (SDKConfig.isPublication) "1" else "0"
            return params
        }
        return null
    }


    /**
     * 获取日志需要参数
     */
    private fun getReportInfo(): Map<String, Any> {
        // Later putAll calls overwrite matching keys, so SLS_COMMON presets beat SLS_TAG presets,
        // which beat the common SLS params, and tag params from the context are applied last.
        val reportParams = mutableMapOf<String, Any>()

        reportParams.putAll(LLHReport.getSLSCommonParam())
        reportParams.putAll(PresetDataManager.getPresetData(LLHLogPresetDataType.SLS_TAG))
        reportParams.putAll(PresetDataManager.getPresetData(LLHLogPresetDataType.SLS_COMMON))
        SDKConfig.context?.let {
            reportParams.putAll(LLHReport.getSLSTagParam(it))
            // device_ext carries the stored OAID as a JSON string and, like the tag params, is
            // added only when a context is configured.
            val deviceExt = JSONObject().put("oaid", ReportUtil.getOaIdFromSp(SDKConfig.context)).toString()
            reportParams["device_ext"] = deviceExt
        }
        return reportParams
    }


    /**
     * Checks the URL's host against the configured web URL list; a null or empty list accepts any
     * URL. For an entry "game.com", the pattern is .*\.game\.com, tested against "." plus the
     * host: "m.game.com" and "game.com" both match, while "evilgame.com" does not. The labels are
     * inserted into the regex without quoting. A malformed URL throws, is caught, and ends with
     * false.
     */
    fun checkUrlValid(url: String): Boolean {

        try {
            val webUrls = SDKConfig.getConfigParams().getWebUrlList()
            if (webUrls.isNullOrEmpty()) return true

            for (webUrl in webUrls) {
                LLog.d(TAG, "checkUrlValid: $webUrl")

                // 按"."拆分域名，并去掉末尾的空标签
                val labels = webUrl.split(Regex("\\.")).dropLastWhile { it.isEmpty() }
                val patternBuilder = StringBuilder(".*")
                labels.forEach {
                    patternBuilder.append("\\.").append(it)
                }

                val pattern = Pattern.compile(patternBuilder.toString())

                if (pattern.matcher("." + URL(url).host).matches()) {
                    return true;
                }
            }


        } catch (e: Exception) {
            LLog.e(TAG, "checkUrlValid error!", e)
        }

        // Reached when no list entry matches the host or when parsing throws.
        return false

    }
}
