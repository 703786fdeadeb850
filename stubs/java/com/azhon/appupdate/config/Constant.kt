// Replacement for the AppUpdate library (com.azhon.appupdate), which is not served.
package com.azhon.appupdate.config

object Constant {
    @JvmField
    var AUTHORITIES: String? = null
}
