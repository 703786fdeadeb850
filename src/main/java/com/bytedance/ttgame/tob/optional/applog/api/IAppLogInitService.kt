package com.bytedance.ttgame.tob.optional.applog.api

import android.app.Activity
import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback
import com.bytedance.ttgame.tob.framework.service.annotation.IService

/**
 * Starts AppLog; once the device id is known it hands init back to GBCommonSDK.
 */
interface IAppLogInitService : IService {
    fun init(activity: Activity, callback: InitCallback?)

    fun setHeaderInfoAllTimes(map: HashMap<String, Any?>)

    fun getAppLogEventHandler(): IAppLogEventHandler
}
