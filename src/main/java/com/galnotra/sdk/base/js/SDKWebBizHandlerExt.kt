package com.galnotra.sdk.base.js

import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.base.web.FullScreenWebActivity

/** The current user's account as a page on a listed domain may read it. */
internal object SDKWebBizHandlerExt {

    fun getUserInfoBlock(activity: FullScreenWebActivity, handler: SDKWebBizHandler): Map<String, Any?>? {
        val url = activity.currentUrl
        if (url.isNullOrBlank() || !handler.checkUrlValid(url)) return null
        val user = LilithSDK.getInstance().queryCurrentUser() ?: return null
        return mapOf(
            "appUid" to user.appUid,
            "appToken" to user.appToken,
            "name" to user.name,
            "loginType" to user.loginType?.name
        )
    }
}
