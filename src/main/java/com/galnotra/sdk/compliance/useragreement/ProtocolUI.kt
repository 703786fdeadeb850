package com.galnotra.sdk.compliance.useragreement

import android.app.Activity

/**
 * The user agreement screen (the web area writes it); here only the member that the domestic
 * proxy calls, so that the proxy is built.
 */
object ProtocolUI {
    fun showProtocolByUser(activity: Activity) {
    }
}
