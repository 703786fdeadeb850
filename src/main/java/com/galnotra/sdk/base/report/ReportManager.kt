package com.galnotra.sdk.base.report

import android.app.Activity
import android.content.Context
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.report.dap.DAPEvent

/**
 * One generation of the attribution reporters (DAP or AdKit): the reporters of the settings'
 * report types, created from their class names; a type whose reporter is not in the build is
 * skipped.
 */
abstract class ReportManager<S : Any>(types: List<String>, classes: Map<String, String>) {
    protected val strategies: List<S> = types.mapNotNull { type ->
        runCatching {
            @Suppress("UNCHECKED_CAST")
            Class.forName(classes.getValue(type)).getConstructor(String::class.java).newInstance(type) as S
        }.onFailure { LLog.w(TAG, "no reporter for $type", it) }.getOrNull()
    }

    /** Hands the call to each reporter; one reporter's failure does not keep it from the others. */
    protected fun each(block: (S) -> Unit) = strategies.forEach { strategy ->
        runCatching { block(strategy) }.onFailure { LLog.w(TAG, "${strategy.javaClass.simpleName} failed", it) }
    }

    abstract fun initChannelInfo(context: Context)

    abstract fun start(sdkContext: SDKContext, switches: Map<String, ReportSwitches>)

    abstract fun report(event: DAPEvent)

    abstract fun reportUser(user: User, register: Boolean)

    abstract fun onActivity(activity: Activity, resumed: Boolean)

    private companion object {
        const val TAG = "ReportManager"
    }
}
