package com.galnotra.sdk.gamekit.devicescore

import com.galnotra.sdk.core.async.SimpleResultCallback
import org.json.JSONObject

object DeviceScoreManager {
    fun getDeviceScoreAsync(useCache: Boolean, callback: SimpleResultCallback<JSONObject, Unit>) {
    }
}
