package com.galnotra.sdk.base.log

import com.galnotra.sdk.common.util.LLog

/**
 * The SDK's logs (the reports area sends them).
 */
class LogReporterFactory private constructor() {

    fun uploadLogWithCustomContent(event: String, reportType: String, customContent: String, level: Int, status: Boolean) {
        LLog.d("LogReporterFactory", "$event $customContent")
    }

    fun uploadLogSDKInternal(event: String, content: HashMap<String, Any?>) {
        LLog.d("LogReporterFactory", "$event $content")
    }

    companion object {
        private val INSTANCE = LogReporterFactory()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
