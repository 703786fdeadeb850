/*
 * Contract for reporting monitor events as JSON category, metric and extra objects, and unexpected
 * paths; every parameter is nullable.
 */
package com.bytedance.ttgame.tob.common.host.base.api.monitor

import com.bytedance.ttgame.tob.framework.service.annotation.IService
import org.json.JSONObject

interface IMonitorService : IService {
    fun monitorEvent(serviceName: String?, category: JSONObject?, metric: JSONObject?, logExtra: JSONObject?)

    fun ensureNotReachHere(tag: String?, msg: String?, throwable: Throwable?)
}
