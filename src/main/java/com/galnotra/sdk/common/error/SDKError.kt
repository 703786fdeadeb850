/*
 * Exception carrying an error code; getErrCode gives -1 for anything else.
 */
package com.galnotra.sdk.common.error

/** SDK 内部错误：带错误码的异常，-20 为用户取消 */
class SDKError(val errCode: Int, message: String? = null) : Exception(message)

fun Throwable.getErrCode(): Int = (this as? SDKError)?.errCode ?: -1
