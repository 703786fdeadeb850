/*
 * Runs an APK self-update through the app-update library's DownloadManager. download builds a
 * manager from the caller's options, keeps it in a shared field and starts it, and relays each
 * listener event to an LLHUpdateCallback with a log line. cancel acts on whichever manager was
 * built last. The two install overloads pass a finished file to ApkUtil, either directly or by
 * name under the activity's external cache directory.
 */
package com.galnotra.update

import android.app.Activity
import android.util.Log
import com.azhon.appupdate.config.Constant
import com.azhon.appupdate.listener.OnDownloadListenerAdapter
import com.azhon.appupdate.manager.DownloadManager
import com.azhon.appupdate.util.ApkUtil
import java.io.File

object LLHUpdate {
    private const val TAG = "LLHUpdate"

    /**
     * Null until the first download, then replaced by each new call, so cancel only reaches the
     * latest download.
     */
    private var manager: DownloadManager? = null

    /**
     * autoInstall: auto install when downloaded success
     * supportBreakDownload: support break download
     */
    fun download(activity: Activity, url: String, autoInstall: Boolean, supportBreakDownload: Boolean,
                 apkName: String, apkMd5: String, callback: LLHUpdateCallback) {
        Log.d(TAG, "update: url = $url, autoInstall = $autoInstall, apkName = $apkName")
        val builder = DownloadManager.Builder(activity)
        builder.apkUrl(url)
        builder.supportBreakDownload(supportBreakDownload)
        builder.apkName(apkName)
        builder.apkMD5(apkMd5)
        builder.showBgdToast(false)
        // When autoInstall is true, the library opens the install page itself once the download
        // finishes.
        builder.jumpInstallPage(autoInstall)
        builder.smallIcon(R.drawable.lilith_sdk_wrapper_logo)
        builder.onDownloadListener(object : OnDownloadListenerAdapter() {
            override fun downloading(max: Int, progress: Int) {
                callback.downloading(max, progress)
                // This percentage is only logged. For example, progress 512 of max 2048 gives 25.
                Log.d(TAG, "downloading: ${(progress / max.toFloat() * 100).toInt()}")
            }

            override fun cancel() {
                Log.d(TAG, "cancel")
                callback.cancel()
            }

            override fun done(apk: File) {
                Log.d(TAG, "done")
                callback.done(apk)
            }

            override fun error(e: Throwable) {
                Log.d(TAG, "error: $e")
                callback.error(e)
            }

            override fun start() {
                Log.d(TAG, "start")
                callback.start()
            }
        })
        manager = builder.build()
        manager?.download()
    }

    fun cancel() {
        Log.d(TAG, "cancel")
        manager?.cancel()
    }

    fun install(activity: Activity, apk: File) {
        Log.d(TAG, "install by file: ${apk.absolutePath}")
        try {
            // If AUTHORITIES is null, the !! throws, and the catch below logs the error instead of
            // passing it on.
            ApkUtil.installApk(activity, Constant.AUTHORITIES!!, apk)
        } catch (e: Exception) {
            Log.w(TAG, "install: exception", e)
        }
    }
    fun install(activity: Activity, apkName: String) {
        Log.d(TAG, "install by apkName: $apkName")
        try {
            // Looks for the file under the activity's external cache directory. A missing file is
            // only logged.
            val apk = File(activity.externalCacheDir, apkName)
            if (apk.exists()) {
                ApkUtil.installApk(activity, Constant.AUTHORITIES!!, apk)
            } else {
                Log.e(TAG, "install: file not exist")
            }
        } catch (e: Exception) {
            Log.w(TAG, "install: exception", e)
        }
    }
}
