package com.galnotra.sdk.webkit

import org.json.JSONObject

/**
 * A WeChat mini-program a page asks to open: "app_id" (the mini-program's user name), "path" and
 * "state" (its type) of the call.
 */
class LLWebMiniProConfig(val appId: String?, val path: String?, val state: String?) {
    companion object {
        @JvmStatic
        fun from(json: JSONObject) = LLWebMiniProConfig(
            json.optString("app_id"), json.optString("path"), json.optString("state")
        )
    }
}
