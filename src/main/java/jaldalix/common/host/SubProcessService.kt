package jaldalix.common.host

import android.content.Context

/** Config in a sub-process: reads the main process's stored values; only the main process fetches. */
class SubProcessService(context: Context, config: InitConfig2) : MainProcessService(context, config) {
    override fun update() {
        SdkLogger.logger.warn("LuffySubProcess", "update is done by the main process")
    }
}
