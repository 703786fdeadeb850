package jaldalix.optional.applog

import com.bytedance.applog.event.IEventHandler
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.optional.applog.api.IAppLogEventHandler
import org.json.JSONObject

/** Sees each AppLog event before AppLog stores it; logs it. */
class AppLogEventHandler private constructor() : IEventHandler, IAppLogEventHandler {
    override fun onReceive(event: String, params: JSONObject?) {
        ALogger.d("AppLogEvent", "$event $params")
    }

    companion object {
        @JvmField
        val INSTANCE = AppLogEventHandler()
    }
}
