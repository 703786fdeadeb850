/*
 * Signs a request string with HMAC-SHA256, using the app key from the loaded settings, and returns
 * the Base64 result. When there is no key, it returns code -1 and does not sign.
 */
package com.galnotra.sdk.base.crypto

import android.util.Base64
import com.galnotra.sdk.base.config.SDKConfig
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * 请求签名：HMAC-SHA256(app_key, input) 的 Base64；没有 app_key 时 code 为 -1
 */
object LLHCrypto {

    /**
     * Code 0 comes with a signature and no message. Code -1 comes with a message and no signature.
     */
    class SignResult(val code: Int, val signature: String?, val msg: String?)

    @JvmStatic
    fun generateCryptoSignature(input: String): SignResult? {
        /**
         * Read on every call, so the key must already be loaded by SDKConfig.init.
         */
        val key = SDKConfig.configParams.appKey
        if (key.isNullOrEmpty()) {
            return SignResult(-1, null, "no app key")
        }
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(key.toByteArray(), "HmacSHA256"))
        /**
         * Kotlin's toByteArray encodes as UTF-8. NO_WRAP keeps the Base64 output on one line, with
         * no line breaks.
         */
        return SignResult(0, Base64.encodeToString(mac.doFinal(input.toByteArray()), Base64.NO_WRAP), null)
    }
}
