/*
 * Connects the one-key phone login SDK to the account layer's one-key login service interface.
 * Call init first: it stores the application context and records in initSuccess whether the SDK
 * reported 1022, and isAvailable reads that flag. accelerate and launchAuthPage do nothing useful
 * until that flag is true. launchAuthPage takes one of two paths. When a UI delegate is set, it
 * hands the listener to ShanyanLoginUI and lets that object draw the page. Otherwise it themes the
 * SDK's own page through configureUI and turns the SDK's status codes into listener calls. The
 * delegate and the UI state flow live on ShanyanLoginUI, so every instance shares them.
 */
package com.galnotra.sdk.base.strategy.login.shanyan

import android.content.Context
import android.util.TypedValue

import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig
import com.galnotra.sdk.account.interfaces.account.OneKeyAuthListener
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginAuthService
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginUIDelegate
import com.galnotra.sdk.account.interfaces.account.Vendor
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.widget.TextDrawable
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import com.galnotra.sdk.core.async.ValueHolderTask
import com.galnotra.sdk.plugin_login.login_shanyan.R

import kotlin.math.roundToInt

import kotlinx.coroutines.flow.StateFlow

import org.json.JSONObject

/**
 * 闪验一键登录实现
 */
internal open class ShanyanOneKeyLoginAuthService : OneKeyLoginAuthService {

    companion object {
        const val TAG = "ShanyanLoginManager"
    }

    init {
        // Naming the object forces Kotlin to initialize ShanyanLoginUI now, before the delegate or
        // state flow is first read.
        ShanyanLoginUI
    }

    override var uiDelegate: OneKeyLoginUIDelegate?
        get() = ShanyanLoginUI.delegate
        set(value) {
            ShanyanLoginUI.delegate = value
        }

    override val uiStateFlow: StateFlow<OneKeyLoginAuthService.UIState>
        get() = ShanyanLoginUI.uiStateFlow

    /**
     * This is the application context saved by init, so no activity is held. It stays null until
     * init runs, and launchAuthPage passes it on.
     */
    @Volatile
    private var context: Context? = null

    @Volatile
    private var initSuccess = false

    /**
     * Success is reported only from the SDK's asynchronous callback, and only when the status is
     * 1022. Any other status is passed to the caller as the error code. If the SDK throws
     * synchronously, the error code is -1.
     */
    override fun init(context: Context, secret: String, callback: ResultCallback<Unit, Unit>): Task {
        val task = ValueHolderTask(callback)
        LLog.d(TAG, "init")
        this.context = context.applicationContext
        try {
            val ts = System.currentTimeMillis()
            OneKeyLoginManager.getInstance().setDebug(SDKConfig.isDebug)
            OneKeyLoginManager.getInstance().init(context, secret) { status, result ->
                LLog.d(TAG, "getInitStatus: ${System.currentTimeMillis() - ts}ms, $status, $result")
                val success = status == 1022
                // Set before the caller hears of it, so a launch from the callback finds the service available.
                initSuccess = success
                if (success) {
                    callback.onComplete(CallResult.Success(Unit))
                } else {
                    LLog.re(TAG, "getInitStatusFail: $status, $result")
                    callback.onComplete(CallResult.Error(status, "", Unit))
                }
            }
        } catch (e: Throwable) {
            LLog.re(TAG, "init error", e)
            callback.onComplete(CallResult.Error(-1, "", Unit))
            initSuccess = false
        }
        return task
    }

    override fun accelerate(timeoutSec: Int, callback: ResultCallback<Unit, Unit>?) {
        // If init has not succeeded, the method returns at once and the callback is never called.
        if (!isAvailable) {
            return
        }
        LLog.d(TAG, "accelerate: start")
        OneKeyLoginManager.getInstance().setTimeOutForPreLogin(timeoutSec)
        // A code of 1022 counts as success. Any other code is passed through with its message, and
        // a null message becomes an empty string.
        OneKeyLoginManager.getInstance().getPhoneInfo { code, msg ->
            LLog.d(TAG, "getPhoneInfo: $code, $msg")
            if (code == 1022) {
                callback?.onComplete(CallResult.Success(Unit))
            } else {
                callback?.onComplete(CallResult.Error(code, msg ?: "", Unit))
            }
        }
    }

    /**
     * If init has not succeeded, onLaunchAuthPage(false) is called and nothing else. With a
     * delegate, page events reach the listener through ShanyanLoginUI. Without one, the SDK page
     * reports the launch result and the login result through two separate listeners.
     */
    override fun launchAuthPage(listener: OneKeyAuthListener) {
        if (!isAvailable) {
            LLog.e(TAG, "launchAuth: not initialized")
            listener.onLaunchAuthPage(false)
            return
        }
        LLog.d(TAG, "launchAuthPage: start！uiDelegate=${uiDelegate}")
        if (uiDelegate != null) {
            ShanyanLoginUI.oneKeyAuthListener = listener
            ShanyanLoginUI.show(context)
        } else {
            configureUI(context)
            val ts = System.currentTimeMillis()
            OneKeyLoginManager.getInstance().openLoginAuth(true, object : OpenLoginAuthListener {
                override fun getOpenLoginAuthStatus(code: Int, result: String?) {
                    LLog.d(TAG, "getOpenLoginAuthStatus: ${System.currentTimeMillis() - ts}ms, $code, $result")
                    // Only code 1000 counts as a successful page launch. Every other code reports
                    // false.
                    listener.onLaunchAuthPage(code == 1000)
                }
            }, object : OneKeyLoginListener {
                override fun getOneKeyLoginStatus(code: Int, result: String?) {
                    LLog.d(TAG, "getOneKeyLoginStatus: $code, $result")
                    when (code) {
                        1000 -> {
                            try {
                                // The token is read from the JSON in result. A missing token key
                                // or an unparsable result throws, and the catch turns that into
                                // onAuthFailed.
                                val token = JSONObject(result).getString("token")
                                requireNotNull(token)
                                listener.onAuthSuccess(token)
                            } catch (e: Exception) {
                                LLog.e(TAG, "getOneKeyLoginStatus: ", e)
                                listener.onAuthFailed()
                            }
                        }

                        // Code 1011 is reported as a user cancel. Every code other than 1000 and
                        // 1011 counts as a failure.
                        1011 -> listener.onAuthCanceled()
                        else -> {
                            listener.onAuthFailed()
                            LLog.re(TAG, "getOneKeyLoginStatus: $code, $result")
                        }
                    }
                }

            })
        }
    }

    override fun close() {
        LLog.d(TAG, "close")
        // This finishes the SDK's auth activity whichever launch path was used.
        OneKeyLoginManager.getInstance().finishAuthActivity()
    }

    override val isAvailable: Boolean
        get() = initSuccess

    override fun vendor(): Vendor = Vendor.CHUANG_LAN

    /**
     * Subclasses can override this to change the theme. A null context returns before any theme is
     * set, and openLoginAuth is still called afterwards.
     */
    protected open fun configureUI(context: Context?) {
        if (context == null) return
        val dm = context.resources.displayMetrics

        val logoDrawable = TextDrawable("当前流量卡", TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12F, dm), 0xFF999999.toInt())
        // The logo text is drawn at 12sp in pixels, then the size is turned back into dp for the
        // builder. For example, at density 3 a drawable 150px wide becomes a logo width of 50.
        val logoWidth = logoDrawable.intrinsicWidth / dm.density
        val logoHeight = logoDrawable.intrinsicHeight / dm.density
        val uiConfig = ShanYanUIConfig.Builder().apply {
            setPrivacyState(false)
            // -- navigation ----
            setNavText("免验证码登录").setNavTextSize(18).setNavTextBold(true).setNavTextColor(0xFF333333.toInt())
            // --logo ---
            setLogoOffsetY(24).setLogoWidth(logoWidth.roundToInt()).setLogoHeight(logoHeight.roundToInt()).setLogoImgPath(logoDrawable)
            // -- phone number ---
            setNumFieldOffsetY(50).setNumberSize(29).setNumberBold(true).setNumberColor(0xFF333333.toInt())
            // -- slogan ---
            setSloganOffsetY(105)
            setSloganTextSize(12)
            // -- privacy ---
            setPrivacyOffsetY(150)
            setPrivacyOffsetGravityLeft(true)
            setPrivacyOffsetX(47)
            setPrivacyTextSize(12)
            setPrivacyTextLineSpacing(0F, 1F)
            // -- checkbox ---
            setCheckBoxWH(16, 16)
            setUncheckedImgPath(context.resources.getDrawable(R.drawable.lilith_sdk_common_checkbox_normal))
            setCheckedImgPath(context.resources.getDrawable(R.drawable.lilith_sdk_common_checkbox_checked))
            setcheckBoxOffsetXY(0, 8)
            // -- login button ---
            setLogBtnOffsetY(200)
            setLogBtnText("一键登录")
            setLogBtnImgPath(context.resources.getDrawable(R.drawable.lilith_park_sdk_selector_button_red_bg))
            setLogBtnBackgroundColor(0xFFD32F2F.toInt())
        }.build()
        // The same config object is passed for both theme arguments.
        OneKeyLoginManager.getInstance().setAuthThemeConfig(uiConfig, uiConfig)
    }
}
