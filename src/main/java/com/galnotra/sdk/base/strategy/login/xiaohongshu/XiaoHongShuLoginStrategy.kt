/*
 * Has the share-only strategy route share commands to XiaoHongShuShareHelper and report its error
 * code to the ActionListener; pre-login does nothing.
 */
package com.galnotra.sdk.base.strategy.login.xiaohongshu

import android.app.Activity
import android.os.Bundle

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy
import com.galnotra.sdk.common.constant.LoginType

/**
 * 小红书登录和分享策略（仅支持分享，不支持登录）
 */
internal class XiaoHongShuLoginStrategy(activity: Activity, loginType: LoginType, preLoginListener: PreLoginListener?) :
    BaseLoginStrategy(activity, loginType, preLoginListener) {

    override fun getLoginName(): String = "XiaoHongShu"

    /**
     * Only commands 10, 19, 12 and 13 are forwarded to the helper. Any other command reports
     * failure with code -1.
     */
    override fun doAction(cmd: Int, params: Bundle?, listener: ActionListener?) {
        val ret: Int
        when (cmd) {
            // 10、19：图片分享，12：文本分享，13：视频分享
            10, 19,
            12,
            13 -> {
                // When params is null, the result is -1 and the helper is not called.
                ret = if (params != null) {
                    XiaoHongShuShareHelper.share(activity, cmd, params)
                } else {
                    -1
                }
                // Success means a code of 0. The raw code, such as ERR_NOT_INSTALLED, is passed on
                // so the caller can tell the failure apart.
                listener?.onResult(ret == 0, ret, null)
            }

            else -> listener?.onResult(false, -1, null)
        }
    }

    override fun doPreLogin(loginInfo: Map<String, String>) {
        // 仅支持分享,不支持登录
    }
}
