package com.galnotra.sdk.report.dap

/**
 * A purchase: the reporters send it with its price as revenue.
 */
class DAPPurchaseEvent(val productId: String, val price: Double, val currency: String) : DAPEvent(NAME) {
    companion object {
        const val NAME = "Purchase"
    }
}
