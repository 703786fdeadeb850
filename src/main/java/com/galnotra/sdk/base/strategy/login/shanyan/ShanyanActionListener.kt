/*
 * Reacts only to type 3 with code 0, by calling ShanyanLoginUI.ensurePrivacyState; every other
 * click event is ignored.
 */
package com.galnotra.sdk.base.strategy.login.shanyan

import com.chuanglan.shanyan_sdk.listener.ActionListener

/**
 * 授权页点击事件：未勾选协议就点登录时（type 3, code 0）由 delegate 提示，SDK 自带提示已关闭
 */
internal class ShanyanActionListener : ActionListener {
    override fun ActionListner(type: Int, code: Int, message: String) {
        if (type == 3 && code == 0) {
            ShanyanLoginUI.ensurePrivacyState()
        }
    }
}
