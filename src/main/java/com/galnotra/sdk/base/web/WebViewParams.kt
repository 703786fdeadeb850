package com.galnotra.sdk.base.web

import android.content.pm.ActivityInfo
import java.io.Serializable

/** What [FullScreenWebActivity] opens and how: handed over in its intent. */
class WebViewParams(val url: String) : Serializable {
    /** An ActivityInfo.SCREEN_ORIENTATION_* value. */
    var orientation: Int = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    var showHeader: Boolean = true
    var showCloseBtn: Boolean = true
    var title: String? = null
}
