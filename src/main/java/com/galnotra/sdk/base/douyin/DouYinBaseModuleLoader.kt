/*
 * Connects GBCommonSDK to the SDK lifecycle through a lifecycle interceptor that watches two
 * states. When the Initialized state is entered, it calls onCreate with the configured context
 * before the change and registers a main-activity observer. When AgreementConfirmed arrives with
 * an Activity in its extra data, it calls init with that Activity. On success it passes along the
 * current game activity and sets mInitFinish. From then on, the observer forwards each newly
 * created main activity to setGameActivity.
 */
package com.galnotra.sdk.base.douyin

import android.app.Activity
import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK
import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.observer.MainActivityLifeCycleObserver
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.base.spi.ModuleLoader
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.lifecycle.SDKLifecycle
import com.galnotra.sdk.lifecycle.SDKLifecycleInterceptor

class DouYinBaseModuleLoader : ModuleLoader {

    private val TAG = "DouYinBaseModuleLoader"
    /**
     * Set only in the init success callback and never reset here; until it is true, the
     * main-activity observer only logs and does not forward activities.
     */
    var mInitFinish = false
    override fun load(context: SDKContext) {
        context.lifecycle.addLifecycleInterceptor(object : SDKLifecycleInterceptor {
            override fun getPriority() = super.getPriority()

            override fun getObserveStates() = arrayOf(
                SDKLifecycle.State.Initialized,
                SDKLifecycle.State.AgreementConfirmed,
            )

            override fun beforeStateChange(data: SDKLifecycleInterceptor.StateChangeData, sdkLifecycle: SDKLifecycle) {
                when(data.newState) {
                    SDKLifecycle.State.Initialized -> {
                        LLog.d(TAG, "dou yin create.")
                        GBCommonSDK.onCreate(SDKConfig.context)
                        // Registered during the Initialized transition, which comes before
                        // AgreementConfirmed, so main activities created before init succeeds are
                        // seen but ignored because mInitFinish is still false.
                        Observables.getInternal().addObserver(mMainActivityLifeCycleObserver)
                    }
                    else -> {

                    }
                }
            }

            override fun onStateChanged(data: SDKLifecycleInterceptor.StateChangeData, sdkLifecycle: SDKLifecycle) {
                when (data.newState) {
                    SDKLifecycle.State.AgreementConfirmed -> {
                        // If AgreementConfirmed carries no Activity, init is skipped entirely, so
                        // GBCommonSDK stays uninitialised and mInitFinish stays false.
                        if (data.extra !is Activity) {
                            return
                        }
                        try {
                            val activity = data.extra
                            LLog.d(TAG, "dou yin init.")
                            GBCommonSDK.init(activity, object : InitCallback {
                                override fun onSuccess() {
                                    LLog.d(TAG, "init success.")
                                    // If no game activity is recorded yet, nothing is set here,
                                    // and the observer sets it on the next main activity creation.
                                    val gameActivity = context.uiState.gameActivity
                                    if (null != gameActivity) {
                                        GBCommonSDK.setGameActivity(gameActivity)
                                    }
                                    mInitFinish = true
                                }

                                override fun onFailed(code: Int, msg: String?) {
                                    // Failure is only logged, with no retry, so mInitFinish stays
                                    // false and later main activities are never forwarded.
                                    LLog.w(TAG, "init fail. code = $code, msg = $msg")
                                }

                            })
                        } catch (e: Exception) {
                            LLog.w(TAG, "init fail. e = $e")
                        }
                    }

                    else -> {

                    }
                }
            }
        })
    }

    private val mMainActivityLifeCycleObserver: MainActivityLifeCycleObserver = object : MainActivityLifeCycleObserver() {
        override fun onMainActivityCreate(activity: Activity) {
            LLog.d(TAG, "onMainActivityCreate: " + activity)
            if (mInitFinish) {
                LLog.d(TAG, "update game activity.")
                GBCommonSDK.setGameActivity(activity)
            }
        }
    }
}
