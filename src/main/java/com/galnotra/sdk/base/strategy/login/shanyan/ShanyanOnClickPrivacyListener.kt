/*
 * Passes a tapped agreement's url and name to the SDK's browser page over
 * ShanyanLoginUI.currentActivity; when there is no such activity the tap is dropped.
 */
package com.galnotra.sdk.base.strategy.login.shanyan

import com.chuanglan.shanyan_sdk.listener.PricacyOnClickListener
import com.galnotra.sdk.LilithSDK

/**
 * 授权页协议点击：SDK 自带的协议页已关闭，用 SDK 的浏览页打开协议
 */
internal class ShanyanOnClickPrivacyListener : PricacyOnClickListener {
    override fun onClick(name: String, url: String) {
        val activity = ShanyanLoginUI.currentActivity ?: return
        LilithSDK.getInstance().startBrowserActivity(activity, url, name)
    }
}
