package com.galnotra.sdk.report

import android.content.Context
import com.galnotra.sdk.report.dap.DAPEvent

object LLHReport {
    fun sendDAPEvent(event: DAPEvent) {
    }

    fun getSLSTagParam(context: Context): Map<String, String> = emptyMap()

    fun getSLSCommonParam(): Map<String, String> = emptyMap()

    fun sendClientLog(eventName: String, keyValue: HashMap<String, String>) {
    }
}
