// Replacement for the AppUpdate library (com.azhon.appupdate), which is not served.
package com.azhon.appupdate.manager

import android.app.Activity
import com.azhon.appupdate.listener.OnDownloadListenerAdapter

class DownloadManager private constructor(private val builder: Builder) {
    fun download() {}

    fun cancel() {}

    class Builder(val activity: Activity) {
        var apkUrl = ""
        var supportBreakDownload = false
        var apkName = ""
        var apkMD5 = ""
        var showBgdToast = true
        var jumpInstallPage = true
        var smallIcon = 0
        var listener: OnDownloadListenerAdapter? = null

        fun apkUrl(url: String) = apply { apkUrl = url }
        fun supportBreakDownload(support: Boolean) = apply { supportBreakDownload = support }
        fun apkName(name: String) = apply { apkName = name }
        fun apkMD5(md5: String) = apply { apkMD5 = md5 }
        fun showBgdToast(show: Boolean) = apply { showBgdToast = show }
        fun jumpInstallPage(jump: Boolean) = apply { jumpInstallPage = jump }
        fun smallIcon(icon: Int) = apply { smallIcon = icon }
        fun onDownloadListener(listener: OnDownloadListenerAdapter) = apply { this.listener = listener }
        fun build() = DownloadManager(this)
    }
}
