/*
 * Adds a login signature to a mutable request attribute map when signing succeeds, and otherwise
 * leaves the map as it was. injectSignatureIfPossible takes one Unix-second timestamp and builds a
 * JSON input from the whitelisted attributes plus that timestamp and the production flag. It
 * passes that input to LLHCrypto and writes the timestamp and signature back only when both checks
 * pass. The two test flags are shared global state read at the start of every call.
 */
package com.galnotra.sdk.account.login.sign

import androidx.annotation.VisibleForTesting
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.crypto.LLHCrypto
import com.galnotra.sdk.common.util.LLog
import org.json.JSONObject

/**
 * 登录态签名统一入口。
 *
 * ## 协议契约
 *
 * 把以下字段注入登录请求 attributes 顶层：
 *
 *   - `sdk_signature` : 签名值
 *   - `sdk_timestamp` : 签名生成的 Unix 秒时间戳
 *
 * 签名输入 JSON 由白名单字段、`sdk_timestamp` 与 `is_prod`（`!SDKConfig.isDebug`）组成。
 *
 * ## 降级策略
 *
 * 签名为附加能力，失败不阻断登录：
 *
 *   - 签名返回非 0 / 签名为空 / 任意阶段抛异常
 *     → 不注入字段、走老请求体
 */
object LoginSignManager {

    private const val TAG = "LoginSignManager"

    private const val KEY_SIGNATURE = "sdk_signature"
    private const val KEY_TIMESTAMP = "sdk_timestamp"
    private const val KEY_IS_PROD = "is_prod"

    /** 测试钩子：强制让签名失败，用于验证降级路径 */
    @JvmStatic
    @VisibleForTesting
    var forceFailForTest: Boolean = false

    /** 测试钩子：强制让签名抛异常，用于验证异常降级路径 */
    @JvmStatic
    @VisibleForTesting
    var forceThrowForTest: Boolean = false

    /** 参与签名的字段白名单 */
    private val SIGN_FIELD_WHITELIST = listOf(
        "android_id",
        "app_id",
        "app_version",
        "device_abi",
        "device_brand",
        "device_model",
        "device_name",
        "google_aid",
        "gpu_model",
        "hardware_info",
        "install_id",
        "network_info",
        "os_type",
        "os_version",
        "pack_name",
        "sdk_session_id",
        "sdk_version",
        "sensor_info",
        "soc_model",
        "system_info",
        "extension_scope"
    )

    /**
     * 按需注入签名字段到登录请求 attributes。
     *
     * 失败降级不抛异常（详见类注释）。直接修改入参 map，调用点无需处理返回值。
     */
    @JvmStatic
    fun injectSignatureIfPossible(finalAttrs: MutableMap<String, String>) {
        val startMs = System.currentTimeMillis()
        try {
            if (forceFailForTest) {
                LLog.w(TAG, "sign forced failed, fall back to no-sign")
                return
            }
            if (forceThrowForTest) {
                throw RuntimeException("forced login sign exception")
            }

            // Integer division truncates milliseconds to seconds, e.g. 1700000000999 ms becomes
            // 1700000000. The same value is used in the signed input and in the injected field.
            val timestamp = System.currentTimeMillis() / 1000
            val signInput = buildSignInputJson(finalAttrs, timestamp)

            val result = LLHCrypto.generateCryptoSignature(signInput)
            val signature = result?.signature
            val costMs = System.currentTimeMillis() - startMs

            // A null result gives a null code, which is not 0. So a missing result, a non-zero
            // code, or a null or empty signature all return without touching the map.
            if (result?.code != 0 || signature.isNullOrEmpty()) {
                LLog.w(
                    TAG,
                    "sign failed, fall back to no-sign: code=${result?.code}, msg=${result?.msg}, cost=${costMs}ms"
                )
                return
            }
            // Both fields are written only together and only after a successful sign, so the map
            // never carries a timestamp without its signature.
            finalAttrs[KEY_TIMESTAMP] = timestamp.toString()
            finalAttrs[KEY_SIGNATURE] = signature

            // Runs after injection, so finalAttrs now also holds sdk_timestamp and sdk_signature.
            // Neither is in the whitelist, so the logged key list is not inflated by them.
            LLog.d(
                TAG,
                "sign injected, timestamp=$timestamp, sig.len=${signature.length}, cost=${costMs}ms, " +
                        "whitelist.count=${SIGN_FIELD_WHITELIST.size}, sign.keys=${buildSignInputKeys(finalAttrs)}"
            )
        } catch (t: Throwable) {
            // 任意异常兜底降级
            val costMs = System.currentTimeMillis() - startMs
            // Catches everything, including the forced test exception. A throw during input
            // building or signing happens before any write, so the map stays unchanged.
            LLog.w(TAG, "sign exception, fall back to no-sign, cost=${costMs}ms", t)
        }
    }

    /**
     * 构造签名输入 JSON。
     *
     *   - 白名单字段：仅取 finalAttrs 中存在的 key，值为 null 时填空字符串
     *   - sdk_timestamp : timestamp
     *   - is_prod       : `!SDKConfig.isDebug`
     */
    @VisibleForTesting
    internal fun buildSignInputJson(finalAttrs: Map<String, String>, timestamp: Long): String {
        val json = JSONObject()
        for (key in SIGN_FIELD_WHITELIST) {
            // Whitelisted keys absent from the map are left out of the JSON entirely rather than
            // sent as empty strings.
            if (finalAttrs.containsKey(key)) {
                json.put(key, finalAttrs[key] ?: "")
            }
        }
        // The timestamp is put as a number and is_prod as a boolean, not as strings.
        json.put(KEY_TIMESTAMP, timestamp)
        json.put(KEY_IS_PROD, !SDKConfig.isDebug())
        return json.toString()
    }

    /**
     * Used only for the debug log. It lists the whitelisted keys present, in whitelist order, plus
     * sdk_timestamp, and leaves out is_prod even though it is signed.
     */
    private fun buildSignInputKeys(finalAttrs: Map<String, String>): List<String> {
        val keys = mutableListOf<String>()
        for (key in SIGN_FIELD_WHITELIST) {
            if (finalAttrs.containsKey(key)) keys.add(key)
        }
        keys.add(KEY_TIMESTAMP)
        return keys
    }
}
