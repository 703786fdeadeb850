/*
 * Builds a funnel event with chained calls and posts it to PATH_REPORT on the short-task executor;
 * the response is not read. The attributes, funnel, event and any result go as one form, without
 * the common request parameters.
 */
package com.galnotra.sdk.base.report

import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.common.error.getErrCode

/**
 * 漏斗埋点：newCrossMarketAction 建一条事件，填好属性和结果后 report() 在后台发给 SDK 服务器
 */
class FunnelTrace {
    companion object {
        const val PATH_REPORT = "/api/park/sdk/funnel/report"

        @JvmStatic
        fun newCrossMarketAction(funnel: String, event: String): Trace = Trace(funnel, event)
    }
}

class Trace internal constructor(private val funnel: String, private val event: String) {
    private val attributes = LinkedHashMap<String, String>()
    internal var result: String? = null

    fun putAttribute(key: String, value: String): Trace = apply { attributes[key] = value }

    fun report() {
        // The copy is taken now, so later putAttribute calls don't change this report. Funnel,
        // event and result are put after the attributes and override any attributes with the same
        // names.
        val params = HashMap(attributes)
        params["funnel"] = funnel
        params["event"] = event
        result?.let { params["result"] = it }
        SDKRuntime.getInstance().threadManager.shortTaskExecutor.execute {
            HttpsEngine.getInstance().postHttpsRequestSync(FunnelTrace.PATH_REPORT, params)
        }
    }
}

fun Trace.setSuccess(): Trace = apply { result = "success" }

fun Trace.setCancelled(): Trace = apply { result = "cancelled" }

fun Trace.setFailed(): Trace = apply { result = "failed" }

/**
 * Marks the trace failed and adds err_code and err_msg; a throwable with no message gives its
 * class name, for example err_msg=IOException.
 */
fun Trace.setThrowable(throwable: Throwable): Trace = setFailed()
    .putAttribute("err_code", throwable.getErrCode().toString())
    .putAttribute("err_msg", throwable.message ?: throwable.javaClass.simpleName)
