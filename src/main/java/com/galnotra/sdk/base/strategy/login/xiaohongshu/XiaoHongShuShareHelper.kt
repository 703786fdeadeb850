/*
 * Shares text, images or a video to one fixed app package. share reads the Bundle keys share_text,
 * share_file_path and share_arryimg, and turns file paths into provider URIs. It then builds a
 * send intent with buildIntent, grants read access, checks that the target can handle the intent
 * and starts it. Each step that fails ends in a return code instead of an exception.
 */
package com.galnotra.sdk.base.strategy.login.xiaohongshu

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy
import com.galnotra.sdk.common.util.AppUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.provider.LilithShareProvider

import java.io.File

private const val TAG = "XiaoHongShuShareHelper"

private const val MIME_TEXT = "text/plain"
private const val MIME_IMAGE = "image/*"
private const val MIME_VIDEO = "video/*"

/**
 * 小红书分享帮助类
 */
internal object XiaoHongShuShareHelper {

    const val PACKAGE_NAME = "com.xingin.xhs"

    /** 分享；返回错误码：0成功，-1不支持或失败，-22未安装或无可处理的页面 */
    fun share(activity: Activity, cmd: Int, params: Bundle): Int {
        val text = params.getString("share_text")
        val uris = when (cmd) {
            12 -> emptyList()
            // A path that cannot be turned into a URI is dropped without stopping the share. If
            // every path is dropped, buildIntent returns null and share returns -1.
            10, 19, 13 -> collectFilePaths(cmd, params)
                .mapNotNull { path -> toShareUri(activity, path) }

            else -> {
                LLog.w(TAG, "unsupported cmd: $cmd")
                return -1
            }
        }
        val intent = buildIntent(cmd, text, uris) ?: return -1
        // 强绑小红书包，杜绝打开系统选择器
        intent.setPackage(PACKAGE_NAME)
        // Read access is granted before the resolve check, so it is granted even when share later
        // returns ERR_NOT_INSTALLED.
        grantRead(activity, intent, uris)

        // An intent that cannot be resolved returns ERR_NOT_INSTALLED, whether the app is missing
        // or is installed with no matching activity. Only the log message tells the two cases
        // apart.
        if (intent.resolveActivity(activity.packageManager) == null) {
            if (!AppUtils.isPackageInstalled(activity, PACKAGE_NAME)) {
                LLog.w(TAG, "$PACKAGE_NAME not installed")
            } else {
                LLog.w(TAG, "no activity in $PACKAGE_NAME can handle ${intent.action}/${intent.type}")
            }
            return BaseLoginStrategy.ERR_NOT_INSTALLED
        }

        return try {
            activity.startActivity(intent)
            0
        } catch (e: Exception) {
            LLog.w(TAG, "startActivity failed:", e)
            -1
        }
    }

    /** 根据 cmd 构造分享 Intent */
    internal fun buildIntent(cmd: Int, text: String?, uris: List<Uri>): Intent? {
        // 文本分享：使用 ACTION_SEND + text/plain
        if (cmd == 12) {
            if (TextUtils.isEmpty(text)) {
                LLog.w(TAG, "share text is empty")
                return null
            }
            return Intent(Intent.ACTION_SEND).apply {
                type = MIME_TEXT
                putExtra(Intent.EXTRA_TEXT, text)
            }
        }
        // 图片、视频分享：使用 ACTION_SEND / ACTION_SEND_MULTIPLE + image/* or video/*
        if (uris.isEmpty()) {
            LLog.w(TAG, "no valid uri for cmd $cmd")
            return null
        }
        // One URI uses ACTION_SEND with a single stream. For example, three images use
        // ACTION_SEND_MULTIPLE with all three in an ArrayList.
        val intent = if (uris.size == 1) {
            Intent(Intent.ACTION_SEND).apply {
                putExtra(Intent.EXTRA_STREAM, uris[0])
            }
        } else {
            Intent(Intent.ACTION_SEND_MULTIPLE).apply {
                putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
            }
        }
        // Command 13 is sent as video. Commands 10 and 19 are sent as images.
        intent.type = if (cmd == 13) MIME_VIDEO else MIME_IMAGE
        // Text on a media share is optional and is added only when it is not empty.
        if (!TextUtils.isEmpty(text)) {
            intent.putExtra(Intent.EXTRA_TEXT, text)
        }
        return intent
    }

    /** 视频分享取单文件，其余 cmd 取图片列表 */
    internal fun collectFilePaths(cmd: Int, params: Bundle): List<String> = when (cmd) {
        13 -> {
            val filePath = params.getString("share_file_path")
            // A null or empty path gives an empty list, so buildIntent later returns null.
            if (TextUtils.isEmpty(filePath)) emptyList() else listOf(filePath!!)
        }

        else -> params.getStringArrayList("share_arryimg")
            ?.filter { !TextUtils.isEmpty(it) }
            ?: emptyList()
    }

    /** 本地文件路径转 [LilithShareProvider] 可读 [Uri]；失败返回 null */
    private fun toShareUri(activity: Activity, path: String): Uri? = try {
        // The authority is the host app's package name with a fixed suffix. Any exception is
        // logged, and the path is then dropped by returning null.
        val authority = "${activity.packageName}.lilith_file_provider"
        LilithShareProvider.getUriForFile(activity, authority, File(path))
    } catch (e: Exception) {
        LLog.w(TAG, "getUriForFile failed for $path:", e)
        null
    }

    /** 主动授予目标包读权限 */
    private fun grantRead(activity: Activity, intent: Intent, uris: List<Uri>) {
        // A text share has no URIs, so neither the flag nor any grant is added.
        if (uris.isEmpty()) return
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        for (uri in uris) {
            try {
                // Each URI is granted to the target package on its own. A failed grant is logged,
                // and the share goes on.
                activity.grantUriPermission(PACKAGE_NAME, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } catch (e: Exception) {
                LLog.w(TAG, "grantUriPermission failed:", e)
            }
        }
    }
}
