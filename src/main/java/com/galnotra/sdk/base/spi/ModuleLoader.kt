package com.galnotra.sdk.base.spi

import com.galnotra.sdk.context.SDKContext

/**
 * A module of the SDK, named in assets/lilith_sdk_modules/ and loaded once by ModuleBootstrap.
 */
interface ModuleLoader {
    fun load(context: SDKContext)
}
