package com.galnotra.sdk.payment

import android.app.Activity
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy
import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.common.util.LLog

/**
 * Finds the pay channels' plugins by class name, so a channel whose module is not in the build is
 * simply not offered.
 */
class PaymentPluginManager private constructor() {

    companion object {
        private const val TAG = "PaymentPluginManager"
        private const val ALI_PAY_STRATEGY = "com.galnotra.sdk.base.strategy.pay.ali.AliPayStrategy"
        private const val WECHAT_PAY_STRATEGY = "com.galnotra.sdk.base.strategy.pay.wechat.WeChatPayStrategy"
        private val sInstance = PaymentPluginManager()

        fun getInstance(): PaymentPluginManager = sInstance
    }

    private fun strategyClassName(type: PayType): String? = when (type) {
        PayType.TYPE_ALI, PayType.TYPE_ALI_ACL, PayType.TYPE_ALI_SIGN_CONTRACT -> ALI_PAY_STRATEGY
        PayType.TYPE_WECHAT -> WECHAT_PAY_STRATEGY
        else -> null
    }

    /**
     * A channel paid through the SDK server alone (scan, virtual) needs no module.
     */
    fun isModuleValid(type: PayType): Boolean {
        val className = strategyClassName(type) ?: return true
        return try {
            Class.forName(className)
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }

    /**
     * A channel is offered when the settings' pay order names it and its module is present.
     */
    fun isPayValid(type: PayType): Boolean =
        SDKConfig.getConfigParams().payOrderList?.contains(type.name) == true && isModuleValid(type)

    fun createStrategy(activity: Activity, type: PayType, listener: BasePayStrategy.PayListener?): BasePayStrategy? {
        val className = strategyClassName(type) ?: return null
        return try {
            val constructor = Class.forName(className).getDeclaredConstructor(
                Activity::class.java, PayType::class.java, BasePayStrategy.PayListener::class.java
            )
            constructor.isAccessible = true
            constructor.newInstance(activity, type, listener) as BasePayStrategy
        } catch (e: Exception) {
            LLog.w(TAG, "no pay strategy for $type", e)
            null
        }
    }
}
