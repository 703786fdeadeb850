/*
 * Forwards info, warning and error messages to Android's Log with the given tag; error joins its
 * parts with single spaces.
 */
package jaldalix.common.host

import android.util.Log

/**
 * The config library's log.
 */
class SdkLogger {
    fun info(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun warn(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    fun error(tag: String, vararg msg: String) {
        Log.e(tag, msg.joinToString(" "))
    }

    companion object {
        val logger = SdkLogger()
    }
}
