package com.galnotra.sdk.base.report

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * For one report type, the events that go to its ad SDK ("white") and the events its SLS log marks
 * as reported ("report").
 */
class ReportSwitches(val white: Set<String>, val report: Set<String>)

/**
 * What the DAP report manager shares with its reporters.
 */
class ReportContext {
    /** The switches per report type; null until the SDK server's DAP init has answered. */
    val initParamsFlow = MutableStateFlow<Map<String, ReportSwitches>?>(null)

    internal fun switches(reportType: String): ReportSwitches? = initParamsFlow.value?.get(reportType)
}

fun needReport(strategy: BaseReportStrategy, event: String): Boolean =
    strategy.reportContext?.switches(strategy.reportType)?.report?.contains(event) == true

/** The strategy when the event is on its white list, else null. */
fun nullIfNotInWhite(strategy: BaseReportStrategy, event: String): Any? =
    strategy.takeIf { it.reportContext?.switches(it.reportType)?.white?.contains(event) == true }
