/*
 * Caches debug and environment settings that are read by reflection from a debug service class
 * loaded through the plugin service, and exposes each one through a static getter. Every getter
 * calls init lazily while mInit is false. init sets mInit before reflecting, so a reflection
 * failure leaves the defaults in place and is never retried. A plugin SDK without the debug plugin
 * loaded returns early instead, and init is tried again on the next call. healthDebug forwards a
 * JSON payload to the same service on every call.
 */
package com.bytedance.ttgame.tob.common.host.base.api.utils

import android.content.Context
import com.bytedance.ttgame.tob.common.host.base.api.core.IPluginService
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.framework.service.annotation.IService
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import kotlin.jvm.JvmStatic
import org.json.JSONObject

/**
 * 调试相关工具类
 */
object DebugUtils {
    private const val TAG = "DebugUtils"
    /**
     * Package checked with isLoadedPlugin; if a plugin SDK has not loaded it, init returns without
     * marking itself done.
     */
    private const val PKGNAME_DEBUG = "jaldalix.plugin.debug"
    /**
     * Cached values start as false or empty. If reflection throws part-way, fields already
     * assigned keep the values they read and the rest keep these defaults.
     */
    private var mIsDebug = false
    private var mIsBoeOpen = false
    private var mBoeHeader = ""
    private var mPpeHeader = ""
    private var mEnv = ""
    private var mIsPpeOpen = false
    private var mAttachDebugger = false
    private var mockDeviceInfo = false
    /**
     * Becomes true as soon as init passes the plugin check, even when the reflective reads later
     * fail.
     */
    private var mInit = false


    @JvmStatic
    fun isDebug(context: Context): Boolean {
        if (!mInit) {
            init(context)
        }
        return mIsDebug
    }


    /**
     * Returns mEnv, which init fills from the service's getEnv method, not from a method named
     * getChannel.
     */
    @JvmStatic
    fun getChannel(context: Context): String {
        if (!mInit) {
            init(context)
        }
        return mEnv
    }

    @JvmStatic
    fun isBoeOpen(context: Context): Boolean {
        if (!mInit) {
            init(context)
        }
        return mIsBoeOpen
    }


    @JvmStatic
    fun getBoeHeader(context: Context): String {
        if (!mInit) {
            init(context)
        }
        return mBoeHeader
    }


    @JvmStatic
    fun getPpeHeader(context: Context): String {
        if (!mInit) {
            init(context)
        }
        return mPpeHeader
    }

    @JvmStatic
    fun isPpeOpen(context: Context): Boolean {
        if (!mInit) {
            init(context)
        }
        return mIsPpeOpen
    }

    @JvmStatic
    fun healthDebug(data: JSONObject) {
        // Unlike init, this looks up the service class on every call and skips the loaded-plugin
        // check; any failure, such as a missing class or method, is dropped silently.
        try {
            val clz = ServiceManager.getService(IPluginService::class.java).loadClass("com.bytedance.ttgame.tob.optional.debug.impl.IDebugService") as Class<out IService>
            val service = ServiceManager.getService(clz)
            val method = clz.getDeclaredMethod("healthDebug", JSONObject::class.java)
            method.invoke(service, data)
        } catch (e: Throwable) {
        }
    }


    @JvmStatic
    fun isAttachDebugger(context: Context): Boolean {
        if (!mInit) {
            init(context)
        }
        return mAttachDebugger
    }


    @JvmStatic
    fun isMockDeviceInfo(context: Context): Boolean {
        if (!mInit) {
            init(context)
        }
        return mockDeviceInfo
    }

    private fun init(context: Context) {
        // Only plugin SDK builds need the debug plugin loaded; other builds go straight to
        // reflection.
        if (ServiceManager.getService(IPluginService::class.java).isPluginSdk
            && !ServiceManager.getService(IPluginService::class.java).isLoadedPlugin(PKGNAME_DEBUG)) {
            ALogger.i(TAG, "debug plugin not load")
            return
        }
        mInit = true
        try {
            val clz = ServiceManager.getService(IPluginService::class.java).loadClass("com.bytedance.ttgame.tob.optional.debug.impl.IDebugService") as Class<out IService>?
            if (clz != null) {
                val service = ServiceManager.getService(clz)
                if (service != null) {
                    // This flag records only that ServiceManager returned an instance.
                    mAttachDebugger = true
                }
                // Each value comes from a Context-taking method of the same role, read in this
                // fixed order; a failed lookup or cast stops the sequence at that point.
                var method = clz.getDeclaredMethod("isDebug", Context::class.java)
                mIsDebug = method.invoke(service, context) as Boolean
                method = clz.getDeclaredMethod("isBoeOpen", Context::class.java)
                mIsBoeOpen = method.invoke(service, context) as Boolean
                method = clz.getDeclaredMethod("getBoeHeader", Context::class.java)
                mBoeHeader = method.invoke(service, context) as String
                method = clz.getDeclaredMethod("getPpeHeader", Context::class.java)
                mPpeHeader = method.invoke(service, context) as String
                method = clz.getDeclaredMethod("getEnv", Context::class.java)
                mEnv = method.invoke(service, context) as String
                method = clz.getDeclaredMethod("isPpeOpen", Context::class.java)
                mIsPpeOpen = method.invoke(service, context) as Boolean
                method = clz.getDeclaredMethod("isMockDeviceInfo", Context::class.java)
                mockDeviceInfo = method.invoke(service, context) as Boolean
            }
        } catch (e: Exception) {
            // mInit stays true after this failure, so the values are not requested again.
            ALogger.i(TAG, "invoke debug info fail", e)
        }
    }

}
