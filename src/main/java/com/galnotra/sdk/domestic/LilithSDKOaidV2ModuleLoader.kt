/*
 * Loading this module registers OaidHelper as the OaidService, which DouYinInstallInterceptor
 * looks up through ServiceManager to get the oaid.
 */
package com.galnotra.sdk.domestic

import com.galnotra.sdk.base.report.OaidService
import com.galnotra.sdk.base.spi.ModuleLoader
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.spi.ServiceProvider
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.domestic.utils.OaidHelper

class LilithSDKOaidV2ModuleLoader : ModuleLoader {
    override fun load(context: SDKContext) {
        ServiceManager.getInstance()
            .put(ServiceProvider(OaidService::class.java, service = OaidHelper))
    }
}
