package com.galnotra.sdk.webkit

import org.json.JSONObject

/**
 * How a page opened from JS shows: the "hide_header", "hide_close_btn" and "title" keys of the call.
 */
class LLWebUIConfig(
    val isHideHeader: Boolean = false,
    val isHideCloseBtn: Boolean = false,
    val title: String? = null
) {
    companion object {
        @JvmStatic
        fun from(json: JSONObject?) = LLWebUIConfig(
            json?.optBoolean("hide_header") ?: false,
            json?.optBoolean("hide_close_btn") ?: false,
            json?.optString("title")?.takeIf { it.isNotEmpty() }
        )
    }
}
