/*
 * Reads an attribution extra string from the installed APK through HumeSDK and keeps the last
 * non-blank value in a private SharedPreferences file. When a later read finds nothing, the cached
 * value is returned instead. getAttributionExFromApk writes the cache on success and reads it
 * otherwise; any exception is logged and leaves whatever value was set before it.
 */
package com.galnotra.sdk.domestic.utils

import android.content.Context
import android.content.SharedPreferences

import com.bytedance.hume.readapk.HumeSDK
import com.galnotra.sdk.common.util.LLog

object HumeSDKHelper {

    private const val TAG = "HumeSDKHelper"

    private const val SP_NAME = "hume_sp_cache"
    private const val KEY_ATTRIBUTION_EX = "key_attribution_ex"

    fun getAttributionExFromApk(context: Context): String? {
        var attributionEx: String? = null
        runCatching {
            // The fetcher is set again before each getExtra call, pointing HumeSDK at the app's
            // own installed APK through applicationInfo.sourceDir.
            HumeSDK.setApkPathFetcher {
                it.applicationInfo.sourceDir
            }
            var extra: String? = HumeSDK.getExtra(context)
            // an empty json object carries no attribution data
            if (extra != null && "{}".equals(extra.trim())) {
                extra = ""
            }
            // Null, blank or "{}" leaves null here, which sends the flow to the cached fallback.
            attributionEx = if (!extra.isNullOrBlank()) extra.trim() else null
            if (!attributionEx.isNullOrBlank()) {
                attributionEx?.let { putString(context, KEY_ATTRIBUTION_EX, it) }
            } else {
                // fall back to the value cached from an earlier read
                attributionEx = getString(context, KEY_ATTRIBUTION_EX, "")
            }
        }.onFailure {
            LLog.e(TAG, "getAttributionExFromApk error!", it)
        }
        // Null only if an exception was thrown before assignment; a cache miss yields the empty
        // default.
        return attributionEx
    }

    private fun getString(context: Context, key: String, value: String): String? {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, value)
    }

    private fun putString(context: Context, key: String, value: String) {
        val sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = sharedPreferences!!.edit()
        editor.putString(key, value)
        // commit writes synchronously, and its boolean result is ignored.
        editor.commit()
    }

}
