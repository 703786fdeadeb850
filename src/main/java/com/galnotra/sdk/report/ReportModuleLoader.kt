package com.galnotra.sdk.report

import com.galnotra.sdk.base.spi.ModuleLoader
import com.galnotra.sdk.context.SDKContext

/**
 * The reports module: starts LLHReport's attribution reporters when the SDK loads its modules.
 */
class ReportModuleLoader : ModuleLoader {
    override fun load(context: SDKContext) = LLHReport.init(context)
}
