package com.galnotra.sdk.base.customerservice

import com.galnotra.sdk.CustomerServiceInterface
import com.galnotra.sdk.base.manager.ThreadManager
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.base.network.JsonResponse
import com.galnotra.sdk.common.util.LLog
import java.net.URLEncoder

/**
 * Customer service: the page is the SDK web view on the URL and params the game set; the server's
 * notifications for those params are polled and handed to the game's listener.
 */
object CustomerServiceManager {

    private const val TAG = "CustomerServiceManager"
    private const val REQUEST_NOTIFICATION = "/api/park/sdk/customer_service/notification"
    const val POLL_INTERVAL_MS = 10_000L

    private var url: String? = null
    private var urlParams: String? = null
    private var listener: CustomerServiceInterface.CustomerServiceListener? = null

    @JvmStatic
    var isDebug = false

    private val poll: Runnable = Runnable {
        HttpsEngine.getInstance().postHttpsRequest(REQUEST_NOTIFICATION, mapOf("url_params" to (urlParams ?: ""))) {
            val json = if (it.isSuccess) JsonResponse.parseData(REQUEST_NOTIFICATION, it.responseMsg) else null
            val types = json?.takeIf { json.isSuccess }?.data?.optJSONArray("types")
            if (isDebug) LLog.d(TAG, "notifications: $types")
            for (i in 0 until (types?.length() ?: 0)) {
                listener?.onReceiveNotification(types!!.optInt(i))
            }
            ThreadManager.getUIHandler().postDelayed(poll, POLL_INTERVAL_MS)
        }
    }

    @JvmStatic
    fun setUp(httpsUrl: String?, params: String?, listener: CustomerServiceInterface.CustomerServiceListener?) {
        url = httpsUrl
        urlParams = params
        this.listener = listener
        ThreadManager.getUIHandler().removeCallbacks(poll)
        ThreadManager.getUIHandler().post(poll)
    }

    /** The page URL: the game's URL with its params and the app info; null before [setUp]. */
    @JvmStatic
    fun pageUrl(jsonAppInfo: String?): String? {
        val base = url
        if (base.isNullOrEmpty()) {
            LLog.w(TAG, "customer service is not set up")
            return null
        }
        val query = listOfNotNull(
            urlParams?.takeIf { it.isNotEmpty() },
            jsonAppInfo?.let { "app_info=" + URLEncoder.encode(it, "UTF-8") }
        ).joinToString("&")
        return if (query.isEmpty()) base else base + (if (base.contains('?')) "&" else "?") + query
    }
}
