/*
 * Loading this module adds DouYinInstallInterceptor to the SDK lifecycle, which then starts the
 * douyin install report.
 */
package com.galnotra.sdk.domestic

import com.galnotra.sdk.base.spi.ModuleLoader
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.domestic.interceptor.DouYinInstallInterceptor

class LilithSDKDomesticModuleLoader: ModuleLoader {
    override fun load(context: SDKContext) {
        context.lifecycle.addLifecycleInterceptor(DouYinInstallInterceptor())
    }
}
