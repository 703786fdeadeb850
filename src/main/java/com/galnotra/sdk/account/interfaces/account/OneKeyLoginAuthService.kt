/*
 * Contract between the login shell and a carrier one-key login provider: the shell sets a UI
 * delegate, calls init, may call accelerate, then calls launchAuthPage and hears the outcome
 * through OneKeyAuthListener, while uiStateFlow tracks whether the page is shown.
 */
package com.galnotra.sdk.account.interfaces.account

import android.content.Context
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import kotlinx.coroutines.flow.StateFlow

/**
 * 运营商一键登录：初始化、预取号、拉起授权页
 */
interface OneKeyLoginAuthService {

    /** Active while the auth page is on screen. */
    enum class UIState { Active, Inactive }

    var uiDelegate: OneKeyLoginUIDelegate?

    val uiStateFlow: StateFlow<UIState>

    fun init(context: Context, secret: String, callback: ResultCallback<Unit, Unit>): Task

    fun accelerate(timeoutSec: Int, callback: ResultCallback<Unit, Unit>?)

    fun launchAuthPage(listener: OneKeyAuthListener)

    fun close()

    val isAvailable: Boolean

    fun vendor(): Vendor
}

/**
 * Only one vendor value exists, so every vendor() call answers CHUANG_LAN.
 */
enum class Vendor { CHUANG_LAN }

interface OneKeyAuthListener {
    fun onLaunchAuthPage(launched: Boolean)

    fun onAuthSuccess(token: String)

    fun onAuthFailed()

    fun onAuthCanceled()
}
