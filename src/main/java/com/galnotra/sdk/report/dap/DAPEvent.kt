package com.galnotra.sdk.report.dap

/**
 * A game event for the attribution reporters.
 */
open class DAPEvent(val eventName: String) {
    var params: Map<String, String>? = null
}
