/*
 * Sends one share request down one of three paths. WeChat shares become a Bundle and an action
 * code chosen from the share type, and go to ActionHandleActivity.start with a scene of 1 or 2 and
 * the caller's callback. QQ shares become a send intent from XiaoHongShuShareHelper.buildIntent
 * that is sent straight to the QQ package, and the callback is answered here. The system share
 * puts the same kind of intent in a chooser and has no callback. QQ and system shares turn local
 * paths into provider Uris through toUri and grant read access to them.
 */
package com.galnotra.sdk.gamekit.share

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast
import com.galnotra.sdk.R
import com.galnotra.sdk.base.activity.ActionHandleActivity
import com.galnotra.sdk.base.service.SDKRemoteCallback
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy
import com.galnotra.sdk.base.strategy.login.xiaohongshu.XiaoHongShuShareHelper
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.util.AppUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.widget.CommonToast
import com.galnotra.sdk.provider.LilithShareProvider
import java.io.File

private const val TAG = "ParkShareManager"
private const val QQ_PACKAGE = "com.tencent.mobileqq"

/**
 * Shares to WeChat (through its SDK, on [ActionHandleActivity]), to QQ and to the system's share
 * sheet (plain share intents: QQ's SDK is not used).
 */
object ParkShareManager {

    /**
     * Passes scene 1; the timeline variant below passes 2.
     */
    fun shareToWechat(activity: Activity?, param: ParkShareParam, callback: SDKRemoteCallback?) =
        shareToWechat(activity, param, callback, 1)

    fun shareToWechatTimeline(activity: Activity?, param: ParkShareParam, callback: SDKRemoteCallback?) =
        shareToWechat(activity, param, callback, 2)

    fun shareToQQ(activity: Activity?, param: ParkShareParam, callback: SDKRemoteCallback?) =
        shareToQQPackage(activity, param, callback)

    /** QQ's own page offers its QZone target; the same intent goes to QQ */
    fun shareToQZone(activity: Activity?, param: ParkShareParam, callback: SDKRemoteCallback?) =
        shareToQQPackage(activity, param, callback)

    /** The system's share sheet for an image (10), text (12) or video (13) */
    fun shareToSystem(activity: Activity?, type: Int, text: String?, path: String?) {
        activity ?: return
        // A path that is not an existing file gives no Uri, so only the text is shared. A null
        // intent from buildIntent, like a null activity, ends the call without any sign to the
        // caller.
        val intent = XiaoHongShuShareHelper.buildIntent(type, text, listOfNotNull(path?.let { toUri(activity, it) })) ?: return
        // The receiving app opens the file through the provider Uri, and it needs this read grant
        // to do so.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(intent, null))
    }

    private fun shareToWechat(activity: Activity?, param: ParkShareParam, callback: SDKRemoteCallback?, scene: Int) {
        activity ?: return
        // LINK, TEXT and VIDEO map to 11, 12 and 13. PHOTO or PHOTO_AND_TEXT gives 10 when
        // localFilePath is non-empty and 17 when it is null or "".
        val action = when (param.type) {
            ParkShareType.LINK -> 11
            ParkShareType.TEXT -> 12
            ParkShareType.VIDEO -> 13
            else -> if (TextUtils.isEmpty(param.localFilePath)) 17 else 10
        }
        val bundle = Bundle().apply {
            putInt("action_target", scene)
            putString("share_title", param.shareTitle)
            putString("share_text", param.summary)
            putString("share_file_path", param.localFilePath)
            putString("share_url", param.targetUrl)
            putString("share_thumb_path", param.thumbPath)
        }
        // The callback is handed to ActionHandleActivity.start and is never called in this method.
        ActionHandleActivity.start(activity, LoginType.TYPE_WECHAT_LOGIN, action, bundle, callback)
    }

    private fun shareToQQPackage(activity: Activity?, param: ParkShareParam, callback: SDKRemoteCallback?) {
        activity ?: return
        // When QQ is missing, a centred toast shows QQ's name in both placeholders and the
        // callback gets ERR_NOT_INSTALLED.
        if (!AppUtils.isPackageInstalled(activity, QQ_PACKAGE)) {
            val name = activity.getString(R.string.lilith_sdk_domestic_qq_login_name)
            CommonToast.makeCommonText(activity, activity.getString(R.string.lilith_sdk_domestic_err_third_party_login_not_installed, name, name), Toast.LENGTH_SHORT).showAtCenter()
            callback?.onResult(false, BaseLoginStrategy.ERR_NOT_INSTALLED, null)
            return
        }
        // A non-null photoPathList wins, even when it is empty; localFilePath is used only when
        // the list is null. Paths that are not files are dropped, so two paths with one deleted
        // give one Uri.
        val uris = (param.photoPathList ?: listOfNotNull(param.localFilePath)).mapNotNull { toUri(activity, it) }
        // An empty summary still wins; the title is used only when summary is null.
        val text = param.summary ?: param.shareTitle
        // Any Uri makes this an image share (10) with the text attached; no Uri makes it a text
        // share (12).
        val intent = XiaoHongShuShareHelper.buildIntent(if (uris.isEmpty()) 12 else 10, text, uris)
        if (intent == null) {
            callback?.onResult(false, -1, null)
            return
        }
        intent.setPackage(QQ_PACKAGE)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // Success means only that QQ was started, not that the user finished the share.
        // startActivity can throw, for example when no QQ activity accepts the intent.
        try {
            activity.startActivity(intent)
            callback?.onResult(true, 0, null)
        } catch (e: Exception) {
            LLog.w(TAG, "share to QQ failed", e)
            callback?.onResult(false, -1, null)
        }
    }

    /** A readable provider Uri of an existing file, else null */
    private fun toUri(activity: Activity, path: String): Uri? = try {
        // takeIf lets only an existing regular file through, so a missing path or a directory
        // gives null without calling the provider.
        File(path).takeIf { it.isFile }?.let {
            // getUriForFile throws for a file outside the provider's configured paths; the catch
            // below turns that into null.
            LilithShareProvider.getUriForFile(activity, "${activity.packageName}.lilith_file_provider", it)
        }
    } catch (e: Exception) {
        LLog.w(TAG, "no uri for $path", e)
        null
    }
}
