/*
 * The params travel as the intent extra. A non-activity context, such as the application, needs
 * FLAG_ACTIVITY_NEW_TASK to start an activity.
 */
package com.galnotra.sdk.base.web

import android.app.Activity
import android.content.Context
import android.content.Intent

/** Opens the SDK's web view. */
object BrowserStarter {

    @JvmStatic
    fun startWebView(context: Context, params: WebViewParams) {
        val intent = Intent(context, FullScreenWebActivity::class.java)
            .putExtra(FullScreenWebActivity.EXTRA_PARAMS, params)
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
