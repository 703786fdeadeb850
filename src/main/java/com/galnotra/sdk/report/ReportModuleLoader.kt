package com.galnotra.sdk.report

import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.base.spi.ModuleLoader
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.lifecycle.SDKLifecycle
import com.galnotra.sdk.lifecycle.SDKLifecycleInterceptor

/**
 * The reports module: starts LLHReport's attribution reporters once the user agreement is
 * confirmed, before the other modules hear of it.
 */
class ReportModuleLoader : ModuleLoader {
    override fun load(context: SDKContext) {
        context.lifecycle.addLifecycleInterceptor(object : SDKLifecycleInterceptor {
            override fun getObserveStates() = arrayOf(SDKLifecycle.State.AgreementConfirmed)

            override fun beforeStateChange(data: SDKLifecycleInterceptor.StateChangeData, sdkLifecycle: SDKLifecycle) {
                LLHReport.init(context)
                LilithSDK.getInstance().initOAid(context.application) { _, _, oaid -> LLog.d(TAG, "oaid: $oaid") }
            }
        })
    }

    private companion object {
        const val TAG = "ReportModuleLoader"
    }
}
