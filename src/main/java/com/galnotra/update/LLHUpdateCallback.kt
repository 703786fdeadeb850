/*
 * Receives the download events that LLHUpdate.download relays: start, progress, done, cancel and
 * error.
 */
package com.galnotra.update

import java.io.File

interface LLHUpdateCallback {
    fun start()
    fun downloading(max: Int, progress: Int)
    fun done(apk: File)
    fun cancel()
    fun error(e: Throwable?)
}
