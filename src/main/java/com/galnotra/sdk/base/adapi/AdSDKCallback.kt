package com.galnotra.sdk.base.adapi

/**
 * The host's SLS log for the AdKit reporters.
 */
interface AdSDKCallback {
    fun thirdSLSReport(reportType: String, event: String, params: Map<String, String>, level: Int, needReport: Boolean)
}
