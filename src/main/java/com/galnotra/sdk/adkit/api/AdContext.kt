package com.galnotra.sdk.adkit.api

import com.galnotra.sdk.base.report.ReportSwitches
import kotlinx.coroutines.flow.StateFlow

/**
 * What the AdKit shares with its reporters: the init params' switches per report type.
 */
class AdContext(private val initParams: StateFlow<Map<String, ReportSwitches>?>) {
    fun needReport(reportType: String, event: String): Boolean =
        initParams.value?.get(reportType)?.report?.contains(event) == true

    internal fun inWhite(reportType: String, event: String): Boolean =
        initParams.value?.get(reportType)?.white?.contains(event) == true
}
