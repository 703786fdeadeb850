package jaldalix.common.host

import android.content.Context

/**
 * Config service of a sub-process: the same repos; the remote config is fetched by the main process.
 */
class SubProcessService(context: Context, config: LuffyInitConfig) : MainProcessService(context, config) {
    override fun update() {
    }
}
