/*
 * Sends a one-time "douyin_install" log event after the user confirms the agreement. A coroutine
 * checks a channel filter and a stored flag, waits for report init params, then uploads the oaid
 * and an attribution value read from the APK as a JSON payload.
 */
package com.galnotra.sdk.domestic.interceptor

import com.galnotra.sdk.base.adapi.AdParkBridgeService
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.report.DAPReportService
import com.galnotra.sdk.base.report.OaidService
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.util.ChannelUtil
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.SPUtil
import com.galnotra.sdk.domestic.utils.HumeSDKHelper
import com.galnotra.sdk.lifecycle.SDKLifecycle
import com.galnotra.sdk.lifecycle.SDKLifecycleInterceptor
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.json.JSONObject

class DouYinInstallInterceptor : SDKLifecycleInterceptor {
    private val TAG = "DouYinInstallInterceptor"

    // Set once the install event has been reported, so it is sent only once
    private val SP_KEY_DOUYIN_INSTALL = "douyin_install_reported"

    override fun getObserveStates() = arrayOf(SDKLifecycle.State.AgreementConfirmed)

    override fun onStateChanged(
        data: SDKLifecycleInterceptor.StateChangeData,
        sdkLifecycle: SDKLifecycle
    ) {
        when (data.newState) {
            SDKLifecycle.State.AgreementConfirmed -> {
                startDouYinInstallReport(sdkLifecycle)
            }

            else -> {}
        }
    }

    /**
     * Returns the launched Job at once, so the waiting below never blocks the lifecycle callback.
     */
    private fun startDouYinInstallReport(sdkLifecycle: SDKLifecycle) = sdkLifecycle.lifecycleScope.launch {
        val context = SDKConfig.getContext() ?: run {
            LLog.e(TAG, "context is null, cannot report douyin install")
            return@launch
        }
        try {
            val reported = SPUtil.getBoolean(SP_KEY_DOUYIN_INSTALL, false)
            // A filtered "douyin" channel or an earlier success ends the attempt before any
            // waiting.
            if (ChannelUtil.isFilter("douyin") || reported) {
                LLog.d(TAG, "report filter: douyin. or reported($reported), skip douyin install report")
                return@launch
            }
            // Wait until the report init params are available
            if (SDKConfig.isUseAdKit) {
                ServiceManager.getInstance().get(AdParkBridgeService::class.java)?.awaitInitParamsReady()
            } else {
                // first suspends until the flow emits a non-null value; if the service,
                // reportContext or flow is null, the safe calls skip the wait.
                ServiceManager.getInstance().get(DAPReportService::class.java)?.reportContext?.initParamsFlow?.first { it != null }
            }
            // A missing OaidService yields null, which ends the attempt below just like a blank
            // oaid.
            val oaid = ServiceManager.getInstance().get(OaidService::class.java)?.initOaid(context)
            if (oaid.isNullOrBlank()) {
                LLog.w(TAG, "oaid is null or blank, cannot report douyin install")
                return@launch
            }
            val attributionEx = HumeSDKHelper.getAttributionExFromApk(context)
            if (attributionEx.isNullOrBlank()) {
                LLog.w(TAG, "attributionEx is null or blank, cannot report douyin install")
                return@launch
            }
            val customContent = JSONObject().apply {
                put("oaid", oaid)
                put("attribution_ex", attributionEx)
            }
            // The JSON is sent as a string, e.g. custom_content =
            // {"oaid":"A","attribution_ex":"B"}.
            val params = hashMapOf<String, String>().apply {
                put("custom_content", customContent.toString())
            }
            LLog.uploadLogWithRootParams("douyin_install", "", params, false)
            LLog.i(TAG, "DouYin install report success.")
            // Reached only when every value was present and nothing threw, so any earlier return
            // or error leaves the flag false and a later AgreementConfirmed can try again.
            SPUtil.put(SP_KEY_DOUYIN_INSTALL, true)
        } catch (t: Throwable) {
            LLog.e(TAG, "startDouYinInstallReport error", t)
        }
    }
}
