/*
 * Loads optional feature modules once per process. Each file name listed in an assets directory is
 * treated as a class name, instantiated by reflection as a ModuleLoader and given the SDK context.
 * A volatile flag checked before and inside the lock lets repeated or concurrent calls scan at
 * most once after a successful pass. A module that fails to load is logged and skipped, so one bad
 * entry does not stop the rest.
 */
package com.galnotra.sdk.base.spi

import android.util.Log
import com.galnotra.sdk.context.SDKContext

internal object ModuleBootstrap {
    private const val TAG = "ModuleBootstrap"
    private const val MODULE_ASSETS_DIR = "lilith_sdk_modules"
    private const val TRACE = false

    @Volatile
    private var isBootstrapped: Boolean = false

    fun bootstrap(sdkContext: SDKContext) {
        if (isBootstrapped) return
        synchronized(this) {
            if (isBootstrapped) return
            withTrace("ModuleBootstrap.bootstrap") {
                @Suppress("DEPRECATION")
                val app = sdkContext.requireApplication()
                // A missing or unreadable directory becomes an empty list, and the bootstrap is
                // still marked done with no modules loaded.
                val moduleClasses = try {
                    app.assets.list(MODULE_ASSETS_DIR)?.toList().orEmpty()
                } catch (e: Exception) {
                    emptyList()
                }

                moduleClasses.forEach { className ->
                    withTrace("load-$className") {
                        runCatching {
                            val loader = Class.forName(className).newInstance() as ModuleLoader
                            loader.load(sdkContext)
                        }.onFailure {
                            Log.w(TAG, "load module $className failed", it)
                        }
                    }
                }
                isBootstrapped = true
            }
        }
    }

    /**
     * TRACE is a compile-time false, so this just runs block; when enabled, finally keeps begin
     * and end sections paired even if block throws.
     */
    private inline fun <T> withTrace(sectionName: String, block: () -> T): T {
        if (!TRACE) return block()
        return try {
            android.os.Trace.beginSection(sectionName)
            block()
        } finally {
            android.os.Trace.endSection()
        }
    }
}
