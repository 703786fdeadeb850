package com.galnotra.sdk.logalihelper

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.logalihelper.contant.LogType
import java.util.concurrent.ConcurrentHashMap

/**
 * The SDK's SLS logger: sends each log to the SDK server's log store of its type. The debug
 * loggers send nothing until the game enables them.
 */
class AliLogApplication private constructor() {
    private val disabled: MutableSet<LogType> = ConcurrentHashMap.newKeySet<LogType>().apply {
        add(LogType.LOGGER_SDK_DEBUG)
        add(LogType.LOGGER_GAME_DEBUG)
    }

    fun enableLogReport(type: LogType, enable: Boolean) {
        if (enable) disabled.remove(type) else disabled.add(type)
    }

    fun send(type: LogType, log: Map<String, String>) {
        // Nothing is sent before the SDK has read its settings.
        if (type in disabled || SDKConfig.context == null) return
        val params = HashMap(log)
        params["logstore"] = type.logStore
        HttpsEngine.getInstance().postHttpsRequest(REQUEST_LOG, params) {}
    }

    companion object {
        private const val REQUEST_LOG = "/api/park/sdk/report/log"
        private val INSTANCE = AliLogApplication()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
