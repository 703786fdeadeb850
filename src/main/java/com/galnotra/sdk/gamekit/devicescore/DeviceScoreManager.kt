/*
 * Gives the device score from the preferences or from the server. A stored score younger than the
 * allowed number of days is posted to the UI handler. Otherwise the device's chip, model, brand
 * and core count are posted to the server. On a successful answer, its data is saved with the
 * current time before the callback receives it.
 */
package com.galnotra.sdk.gamekit.devicescore

import android.os.Build
import com.galnotra.sdk.base.manager.ThreadManager
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.base.network.JsonResponse
import com.galnotra.sdk.common.util.SPUtil
import com.galnotra.sdk.core.async.SimpleResultCallback
import org.json.JSONObject

/**
 * The device's performance score, rated by the SDK server from the device's SoC and model and
 * kept for later calls; answers on the UI thread.
 */
object DeviceScoreManager {
    private const val REQUEST_SCORE = "/api/park/sdk/device/score"
    private const val KEY_SCORE = "device_score"
    private const val KEY_SCORE_TIME = "device_score_time"
    private const val DEFAULT_CACHED_DAYS = 7
    /**
     * 86,400,000 ms; an Int of days times this Long gives a Long, so long periods do not overflow.
     */
    private const val DAY_MS = 24 * 60 * 60 * 1000L

    /** useCache: a score rated within the last DEFAULT_CACHED_DAYS days is answered without asking the server. */
    fun getDeviceScoreAsync(useCache: Boolean, callback: SimpleResultCallback<JSONObject, Unit>) {
        // false gives 0 days, a limit of 0 ms, so a stored score is used only if its saved time is
        // later than now.
        getDeviceScoreAsync(if (useCache) DEFAULT_CACHED_DAYS else 0, callback)
    }

    fun getDeviceScoreAsync(cachedDays: Int, callback: SimpleResultCallback<JSONObject, Unit>) {
        val cached = SPUtil.getString(KEY_SCORE, "")
        // A missing time reads as "0", so the age is the whole time since the epoch and no
        // realistic limit accepts it; a non-numeric value makes toLong throw.
        val age = System.currentTimeMillis() - SPUtil.getString(KEY_SCORE_TIME, "0").toLong()
        // Example: a score saved 3 days ago with cachedDays 7 has an age under the 7-day limit, so
        // the stored JSON is posted without a request.
        if (cached.isNotEmpty() && age < cachedDays * DAY_MS) {
            ThreadManager.getUIHandler().post { callback.onSuccess(JSONObject(cached)) }
            return
        }
        val params = mapOf(
            "soc_model" to if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Build.SOC_MODEL else Build.HARDWARE,
            "device_model" to Build.MODEL,
            "device_brand" to Build.BRAND,
            "cpu_cores" to Runtime.getRuntime().availableProcessors().toString()
        )
        HttpsEngine.getInstance().postHttpsRequest(REQUEST_SCORE, params) { response ->
            val json = if (response.isSuccess) JsonResponse.parseData(REQUEST_SCORE, response.responseMsg) else null
            if (json != null && json.isSuccess && json.data != null) {
                SPUtil.put(KEY_SCORE, json.data.toString())
                SPUtil.put(KEY_SCORE_TIME, System.currentTimeMillis().toString())
                // The success callback is called directly inside the engine's callback, without
                // posting to the UI handler.
                callback.onSuccess(json.data)
            } else {
                // A server-side error passes the parsed code and message; with no parsed body, the
                // raw response's code and text are passed instead.
                callback.onError(json?.errCode ?: response.code, json?.errMsg ?: response.responseMsg, Unit)
            }
        }
    }
}
