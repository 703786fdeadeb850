/*
 * Resumes a cancellable continuation with a nullable result only while it is still active, then
 * runs the optional extra action, logging any exception instead of throwing it.
 */
package com.galnotra.sdk.base.coroutine

import com.galnotra.sdk.common.util.LLog
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * 扩展协程结果回调方法，仅在协程仍处于活跃状态时恢复，并捕获异常
 *
 * @param result 协程执行的结果
 * @param extra 其他扩展操作，可空
 */
fun <T> CancellableContinuation<T?>.safeResume(result: T?, extra: (() -> Unit)? = null) {
    try {
        if (isActive) {
            resume(result)
            extra?.invoke()
        }
    } catch (e: Exception) {
        LLog.w("LilithSDK", "safeResume fail", e)
    }

}
