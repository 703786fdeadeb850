package jaldalix.common.host

import com.bytedance.ttgame.library.luffy.core.RemoteConfigListener
import com.bytedance.ttgame.tob.common.host.framework.network.AppExecutors

/** A remote-config listener, told on the main thread when it asked for that. */
class RemoteConfigListenerWrapper(private val listener: RemoteConfigListener?, private val callbackOnMain: Boolean) {
    fun notify(key: String, value: String?) {
        val l = listener ?: return
        if (callbackOnMain) {
            AppExecutors.getInstance().mainThread().execute { l.onConfigUpdate(key, value) }
        } else {
            l.onConfigUpdate(key, value)
        }
    }
}
