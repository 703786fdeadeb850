/*
 * Implements the monitor service by turning events into log records sent through
 * CommonCoreData.sendLog. monitorEvent merges three optional JSON objects into one record named
 * after the service. ensureNotReachHere packs a tag, message and stack trace into a fixed error
 * event. Both log their input at debug level only when an app context exists and the host reports
 * debug mode. Both swallow any Throwable, so callers never see a failure.
 */
package com.bytedance.ttgame.tob.common.host.base.impl.apm.monitor

import android.util.Log
import com.bytedance.ttgame.tob.common.host.base.api.monitor.IMonitorService
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import jaldalix.common.host.HostDebugUtils
import org.json.JSONObject

class MonitorService : IMonitorService {
    companion object MonitorCompanion {
        private const val TAG: String = "MonitorService"

        /**
         * Event name used for every record from ensureNotReachHere.
         */
        private const val EVENT_NAME_OSDK_MONITOR_CUSTOM_ERROR: String = "osdk_monitor_custom_error"

        private const val KEY_TAG: String = "tag"
        private const val KEY_MESSAGE: String = "message"
        private const val KEY_ERROR_STACK: String = "error_stack"

    }

    override fun monitorEvent(
        serviceName: String?,
        category: JSONObject?,
        metric: JSONObject?,
        logExtra: JSONObject?
    ) {
        try {
            if (CommonCoreData.getInstance().getAppContext() != null && HostDebugUtils.INSTANCE.isDebug(CommonCoreData.getInstance().getAppContext())) {
                ALogger.d(TAG, "serviceName: $serviceName, category: $category, metric: $metric, logExtra: $logExtra")
            }
            // A null or blank service name drops the event without sending anything.
            if (serviceName != null && !serviceName.isBlank()) {
                val jsonObject = JSONObject()
                // Copies run in order, so on a key clash logExtra overrides metric, and metric
                // overrides category; for example, category {a:1} and metric {a:2} send a:2.
                copyJSONObject(category, jsonObject)
                copyJSONObject(metric, jsonObject)
                copyJSONObject(logExtra, jsonObject)
                CommonCoreData.getInstance().sendLog(serviceName, jsonObject)
            }
        } catch (e: Throwable) {
        }
    }

    override fun ensureNotReachHere(tag: String?, msg: String?, throwable: Throwable?) {
        try {
            if (CommonCoreData.getInstance().getAppContext() != null && HostDebugUtils.INSTANCE.isDebug(CommonCoreData.getInstance().getAppContext())) {
                ALogger.d(TAG, "tag: $tag, msg: $msg, throwable: ${Log.getStackTraceString(throwable)}")
            }
            val jsonObject = JSONObject()
            // putOpt skips null values, so a null tag or message leaves that key out of the
            // record.
            jsonObject.putOpt(KEY_TAG, tag)
            jsonObject.putOpt(KEY_MESSAGE, msg)
            jsonObject.putOpt(KEY_ERROR_STACK, Log.getStackTraceString(throwable))
            CommonCoreData.getInstance().sendLog(EVENT_NAME_OSDK_MONITOR_CUSTOM_ERROR, jsonObject);
        } catch (e: Throwable) {
        }
    }

    /**
     * Puts every non-null key of src into target, replacing existing entries with the same key; a
     * null src leaves target unchanged.
     */
    private fun copyJSONObject(src: JSONObject?, target: JSONObject) {
        if (src == null) {
            return
        }

        val keys: Iterator<String?> = src.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            if (key != null) {
                target.putOpt(key, src.opt(key))
            }
        }
    }
}
