package com.bytedance.ttgame.tob.optional.applog.api

import android.app.Activity
import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback

interface IAppLogInitService {
    fun init(activity: Activity, callback: InitCallback?)

    fun setHeaderInfoAllTimes(map: HashMap<String, Any?>)

    fun getAppLogEventHandler(): IAppLogEventHandler
}
