/*
 * Declares what LLWebJSBridge calls for page messages it does not handle itself. Each member takes
 * the hosting activity except sendCommandsToGame, and only getBizInfo returns anything, so the
 * page's callback gets null data for all the others.
 */
package com.galnotra.sdk.webkit

import androidx.activity.ComponentActivity
import org.json.JSONObject

/**
 * Business side of the web JS bridge: [LLWebJSBridge] hands each page call it does not answer
 * itself to these members.
 */
interface LLWebBizHandler {

    fun openWebView(activity: ComponentActivity, url: String, uiConfig: LLWebUIConfig)

    fun openBindView(activity: ComponentActivity)

    fun openSwitchAccountView(activity: ComponentActivity)

    fun openPassView(activity: ComponentActivity)

    fun notifyEvent(activity: ComponentActivity, eventName: String)

    fun openPSP(activity: ComponentActivity, ext: JSONObject?)

    fun startQRCodeScanner(activity: ComponentActivity)

    fun openMiniProgram(activity: ComponentActivity, config: LLWebMiniProConfig)

    fun report(activity: ComponentActivity, content: String)

    fun reportClientLog(activity: ComponentActivity, content: String)

    fun notifyPurchaseResult(activity: ComponentActivity, params: String?)

    fun sendCommandsToGame(params: String?)

    /**
     * Suspends on the bridge's main-thread scope. A non-null map becomes the reply's data object;
     * null is answered with data null.
     */
    suspend fun getBizInfo(activity: ComponentActivity, func: String): Map<String, Any?>?
}
