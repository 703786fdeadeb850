package jaldalix.common.host

import com.bytedance.ttgame.library.luffy.core.RemoteConfigListener
import com.bytedance.ttgame.tob.common.host.framework.network.AppExecutors

/**
 * A remote-config listener and the thread it wants to be told on.
 */
class RemoteConfigListenerWrapper(private val listener: RemoteConfigListener?, private val callbackOnMain: Boolean) {
    fun onUpdate(key: String, value: String?) {
        val target = listener ?: return
        if (callbackOnMain) {
            AppExecutors.getInstance().mainThread().execute { target.onConfigUpdate(key, value) }
        } else {
            target.onConfigUpdate(key, value)
        }
    }
}
