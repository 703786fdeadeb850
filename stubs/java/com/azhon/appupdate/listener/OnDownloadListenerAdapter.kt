// Replacement for the AppUpdate library (com.azhon.appupdate), which is not served.
package com.azhon.appupdate.listener

import java.io.File

abstract class OnDownloadListenerAdapter {
    open fun start() {}
    open fun downloading(max: Int, progress: Int) {}
    open fun done(apk: File) {}
    open fun cancel() {}
    open fun error(e: Throwable) {}
}
