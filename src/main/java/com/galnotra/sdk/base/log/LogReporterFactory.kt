package com.galnotra.sdk.base.log

import android.content.Context
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.logalihelper.AliLogApplication
import com.galnotra.sdk.logalihelper.contant.LogType
import com.galnotra.sdk.report.LLHReport
import org.json.JSONObject

/**
 * Builds the SDK's SLS logs. Every form but uploadLogWithoutCommonParams adds the SLS tag and
 * common params; status is "1" when the log counts as reported.
 */
class LogReporterFactory private constructor() {

    fun uploadLogWithoutCommonParams(
        context: Context?,
        event: String,
        reportType: String,
        status: HashMap<String, String>,
        extra: HashMap<String, String>?
    ) {
        val log = HashMap(status)
        log["report_type"] = reportType
        extra?.let { log["custom_content"] = JSONObject(it).toString() }
        send(LogType.LOGGER_SDK, event, log, false)
    }

    fun uploadLogWithCustomContent(event: String, reportType: String, customContent: String, level: Int, status: Boolean) {
        uploadLogWithRootParams(event, reportType, hashMapOf("custom_content" to customContent, "level" to level.toString()), status)
    }

    fun uploadLogWithRootParams(event: String, reportType: String, rootParams: HashMap<String, String>, status: Boolean) {
        val log = HashMap(rootParams)
        log["report_type"] = reportType
        log["status"] = if (status) "1" else "0"
        send(LogType.LOGGER_SDK, event, log, true)
    }

    fun uploadLogSDKInternal(event: String, content: HashMap<String, Any?>) {
        send(LogType.LOGGER_SDK, event, hashMapOf("custom_content" to JSONObject(content).toString()), true)
    }

    internal fun send(type: LogType, event: String, log: Map<String, String>, withCommonParams: Boolean) {
        // The common params go in last, so a log's own root keys (its level argument) leave the role's level.
        val all = HashMap(log)
        if (withCommonParams) {
            SDKConfig.context?.let { all.putAll(LLHReport.getSLSTagParam(it)) }
            all.putAll(LLHReport.getSLSCommonParam())
        }
        all["event"] = event
        AliLogApplication.getInstance().send(type, all)
    }

    companion object {
        private val INSTANCE = LogReporterFactory()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
