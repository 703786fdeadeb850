/*
 * Receives JSON call messages from page script, handles each on the main thread, and answers by
 * running script in the same WebView. postMessage parses a message and dispatch picks the action
 * from its method name. Device actions run here and the rest go to the business handler; dispatch
 * returns either data or null. reply then wraps that with the call's callback id. notify pushes
 * data the page never asked for through a second page function. Every call runs in one coroutine
 * scope, and destroy cancels it, so calls still queued after that no longer run.
 */
package com.galnotra.sdk.webkit

import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.activity.ComponentActivity
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.webkit.utils.SystemUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The object a page reaches as `window.LLWebBridge`: `postMessage('{"method":..,"params":{..},"callback_id":..}')`.
 * Device calls are answered here with [SystemUtils]; the rest go to the [LLWebBizHandler]. Answers reach the
 * page as `LLWebBridgeCallback({"callback_id":..,"data":..})`, pushed events as `LLWebBridgeNotify({..})`.
 */
class LLWebJSBridge(
    private val activity: ComponentActivity,
    private val webView: WebView,
    private val bizHandler: LLWebBizHandler
) {
    /**
     * MainScope uses a SupervisorJob on the main dispatcher, so one failing call does not cancel
     * the calls launched beside it.
     */
    private val scope: CoroutineScope = MainScope()

    @JavascriptInterface
    fun postMessage(message: String) {
        // JS calls arrive on a WebView thread; views and handlers are used on the main thread.
        scope.launch(Dispatchers.Main) {
            try {
                // Text that is not a JSON object throws here and is caught below, so the page gets
                // no reply at all for it.
                val msg = JSONObject(message)
                // A missing params object becomes an empty one, so the optString calls in dispatch
                // yield "" instead of failing.
                val params = msg.optJSONObject("params") ?: JSONObject()
                // For example, {"method":"getDeviceName","callback_id":"7"} is answered with
                // {"callback_id":"7","data":{"device_name":...}}.
                reply(msg.optString("callback_id"), dispatch(msg.optString("method"), params))
            } catch (e: Exception) {
                LLog.e(TAG, "postMessage error $message", e)
            }
        }
    }

    /**
     * Returns the data for the page only for getClipboardData, getDeviceName, isPackageInstalled
     * and getBizInfo. Every other branch falls through to return null. The report, log, purchase
     * and game-command branches hand on the whole params object as JSON text.
     */
    private suspend fun dispatch(method: String, params: JSONObject): Any? {
        when (method) {
            "setClipboardData" -> SystemUtils.setClipboardData(activity, params.optString("text"))
            "getClipboardData" -> return JSONObject().put("text", SystemUtils.getClipboardData(activity))
            "vibrate" -> SystemUtils.vibrate(activity)
            "getDeviceName" -> return JSONObject().put("device_name", SystemUtils.getUserDeviceName())
            "isPackageInstalled" -> return JSONObject().put(
                "installed", SystemUtils.isPackageInstalled(activity, params.optString("package_name"))
            )
            "close" -> activity.finish()
            "openWebView" -> bizHandler.openWebView(activity, params.optString("url"), LLWebUIConfig.from(params))
            "openBindView" -> bizHandler.openBindView(activity)
            "openSwitchAccountView" -> bizHandler.openSwitchAccountView(activity)
            "openPassView" -> bizHandler.openPassView(activity)
            "notifyEvent" -> bizHandler.notifyEvent(activity, params.optString("event_name"))
            "openPSP" -> bizHandler.openPSP(activity, params.optJSONObject("ext"))
            "startQRCodeScanner" -> bizHandler.startQRCodeScanner(activity)
            "openMiniProgram" -> bizHandler.openMiniProgram(activity, LLWebMiniProConfig.from(params))
            "report" -> bizHandler.report(activity, params.toString())
            "reportClientLog" -> bizHandler.reportClientLog(activity, params.toString())
            "notifyPurchaseResult" -> bizHandler.notifyPurchaseResult(activity, params.toString())
            "sendCommandsToGame" -> bizHandler.sendCommandsToGame(params.toString())
            "getBizInfo" -> return bizHandler.getBizInfo(activity, params.optString("func"))?.let { JSONObject(it) }
            else -> LLog.w(TAG, "unknown method $method")
        }
        // Actions without a result and unknown method names both reach here and are answered with
        // data null.
        return null
    }

    private fun reply(callbackId: String, data: Any?) {
        // optString gives "" when the message has no callback_id, so calls the page does not await
        // get no reply.
        if (callbackId.isEmpty()) return
        // JSONObject.NULL keeps the data key present as a JSON null, which put would not do with a
        // Kotlin null.
        val result = JSONObject().put("callback_id", callbackId).put("data", data ?: JSONObject.NULL)
        // The window check means a page that defines no LLWebBridgeCallback raises no script
        // error.
        webView.evaluateJavascript("window.LLWebBridgeCallback && LLWebBridgeCallback($result)", null)
    }

    /** Pushes an event the page did not ask for. */
    fun notify(data: JSONObject) {
        // Same guard as in reply. The page receives data's JSON text as an object literal.
        webView.evaluateJavascript("window.LLWebBridgeNotify && LLWebBridgeNotify($data)", null)
    }

    fun destroy() = scope.cancel()

    companion object {
        const val NAME = "LLWebBridge"
        private const val TAG = "LLWebJSBridge"
    }
}
