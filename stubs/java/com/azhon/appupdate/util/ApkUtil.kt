// Replacement for the AppUpdate library (com.azhon.appupdate), which is not served.
package com.azhon.appupdate.util

import android.content.Context
import java.io.File

class ApkUtil {
    companion object {
        fun installApk(context: Context, authorities: String, apk: File) {}
    }
}
