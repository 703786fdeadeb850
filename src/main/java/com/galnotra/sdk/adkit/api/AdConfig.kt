/*
 * Process-wide holder of the ad configuration and the debug flag; init replaces both, and
 * getAdConfigInfo answers null until init has run.
 */
package com.galnotra.sdk.adkit.api

import com.galnotra.sdk.adkit.model.AdConfigInfo

/**
 * The ad configuration the host hands the AdKit.
 */
object AdConfig {
    @Volatile
    private var configInfo: AdConfigInfo? = null

    /**
     * JvmName keeps the property's Java getter from clashing with the isSDKDebug() function below.
     */
    @get:JvmName("sdkDebug")
    @Volatile
    var isSDKDebug: Boolean = false
        private set

    fun init(info: AdConfigInfo, sdkDebug: Boolean) {
        configInfo = info
        isSDKDebug = sdkDebug
    }

    fun getAdConfigInfo(): AdConfigInfo? = configInfo

    fun isSDKDebug(): Boolean = isSDKDebug
}
