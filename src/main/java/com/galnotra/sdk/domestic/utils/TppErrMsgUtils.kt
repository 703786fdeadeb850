/*
 * Maps a payment error code to a message string. -2 and -40 each have their own text; any other
 * code, such as -45, is formatted into a general failure message.
 */
package com.galnotra.sdk.domestic.utils

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.lilith_payment_domestic.R

/**
 * The message the cashier shows for a payment error code.
 */
object TppErrMsgUtils {

    fun getTppErrMsg(errCode: Int): String {
        val context = SDKConfig.getContext()
        return when (errCode) {
            -2 -> context.getString(R.string.lilith_sdk_domestic_err_network)
            -40 -> context.getString(R.string.lilith_sdk_domestic_err_cancel)
            else -> context.getString(R.string.lilith_sdk_domestic_err_pay_failed, errCode)
        }
    }
}
