/*
 * Obtains the device OAID through MdidSdkHelper at most once per process and caches it for later
 * callers. initOaid returns the cache if set; otherwise it runs doInitOaid through RunOnce so
 * concurrent callers share one run. doInitOaid checks the configured cert, loads the native
 * library and initializes the cert, then suspends in doInitOaidSdk until the listener or the
 * returned code resumes it. putOaid fills the volatile cache and passes the value to ReportUtil
 * with the context saved by that run. When any step fails, callers get an empty string.
 */
package com.galnotra.sdk.domestic.utils

import android.content.Context

import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier
import com.galnotra.sdk.CommonResultCallback
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.report.OaidService
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.ReportUtil
import com.galnotra.sdk.core.async.ContinuationOnce

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object OaidHelper : OaidService {
    private const val TAG = "OaidHelperV2"

    /**
     * Holds the shared Deferred, so once the first run finishes, later calls reuse its outcome
     * without running doInitOaid again, even when no OAID was found.
     */
    private val runOnceInit = RunOnce<Unit>()

    internal var context: Context? = null

    @Volatile
    private var oaidCache: String? = null

    override fun initOaid(context: Context, callback: CommonResultCallback) {
        // A new MainScope is created per call, so the callback runs on the main thread and reports
        // success with code 0 even when the OAID is empty.
        MainScope().launch {
            val oaid = initOaid(context)
            callback.onResult(true, 0, oaid)
        }
    }

    override suspend fun initOaid(context: Context): String {
        LLog.d(TAG, "initOAid")
        // fast check once, support multi thread query oaid
        oaidCache?.also { return@initOaid it }

        try {
            // the sdk is initialized only once, concurrent callers wait for the same run
            runOnceInit {
                this.context = context
                doInitOaid(context)
            }
        } catch (th: Throwable) {
            LLog.e(TAG, "init error", th)
        }
        // An empty string covers both a failed init and a run where the SDK supplied no OAID.
        return oaidCache ?: ""
    }

    internal fun putOaid(oaid: String?) {
        if (oaid == null) {
            return
        }

        oaidCache = oaid
        ReportUtil.putOaId(context, oaid)
        LLog.reportTraceDebugLog(TAG, "oaid=$oaid")
    }

    internal suspend fun doInitOaid(context: Context) {
        withContext(Dispatchers.IO) {
            val startTime = System.currentTimeMillis()
            val cert: String? = SDKConfig.configParams.oaidCert
            // A null, empty or "OPTIONAL" cert ends the run before the native library loads,
            // leaving the cache null.
            if (cert == null || cert.isEmpty() || cert == "OPTIONAL") {
                // no cert, not report oaid
                LLog.e(TAG, "cert is invalid: $cert")
                return@withContext
            }

            if (!loadSoLib()) {
                LLog.re(TAG, "load so lib failed")
                return@withContext
            }
            LLog.i(TAG, "load so lib success")

            /// 初始化证书
            if (!doInitCert(context, cert)) {
                LLog.re(TAG, "init cert failed")
                return@withContext
            }
            LLog.i(TAG, "init cert success")

            /// 初始化 OAID
            doInitOaidSdk(context, startTime)
        }
    }

    internal fun loadSoLib(): Boolean {
        try {
            System.loadLibrary("msaoaidsec")
        } catch (th: Throwable) {
            LLog.e(TAG, "load oaid library error", th)
            return false
        }
        return true
    }

    internal fun doInitCert(context: Context, certStr: String): Boolean {
        try {
            // Any exception from InitCert is swallowed and reported as false, which stops
            // doInitOaid.
            return MdidSdkHelper.InitCert(context, certStr)
        } catch (th: Throwable) {
            // cert run exception
        }
        return false
    }

    internal suspend fun doInitOaidSdk(context: Context, startTime: Long) {
        val logEnabled = LLog.getDebug()
        suspendCoroutine<Unit> { continuation ->
            // guards against resuming the continuation more than once
            val cont = ContinuationOnce(continuation)
            // InitSdk returns a code synchronously while the listener may fire later, so both
            // paths resume through cont and only the first resume takes effect.
            val initResult = try {
                MdidSdkHelper.InitSdk(context, logEnabled, true, false, false, object : IIdentifierListener {
                    override fun onSupport(support: IdSupplier?) {
                        LLog.i(TAG, "init oaid duration: " + (System.currentTimeMillis() - startTime))
                        putOaid(support?.getOAID())
                        cont.resume(Unit)
                    }
                })
            } catch (th: Throwable) {
                LLog.e(TAG, "init oaid error", th)
                cont.resume(Unit)
                return@suspendCoroutine
            }
            LLog.i(TAG, "init oaid result: $initResult")

            // Every code other than 1008610 and 1008614 resumes right away; of these, 1008611 and
            // 1008612 are not logged as failures, while all others are.
            if (initResult != 1008610 && initResult != 1008614) {
                if (initResult != 1008611 && initResult != 1008612) {
                    LLog.re(TAG, "init oaid failed: $initResult")
                }
                cont.resume(Unit)
            }
            /// 1008610 和 1008614 走 onSupport() 接口
        }
    }
}
