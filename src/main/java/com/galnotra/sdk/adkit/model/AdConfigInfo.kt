/*
 * Immutable holder of the app id, the channel id, and each ad network's ids and keys; any part,
 * and any id inside a part, may be null.
 */
package com.galnotra.sdk.adkit.model

/**
 * The ad configuration that the host hands the AdKit.
 */
class AdConfigInfo(
    val appInfo: AppInfo?,
    val packInfo: PackInfo?,
    val guangDianTong: GuangDianTong?,
    val kuaishou: Kuaishou?,
    val toutiao: Toutiao?,
) {
    class AppInfo(val appId: String?)
    class PackInfo(val channelId: String?)
    class GuangDianTong(val appId: String?, val appKey: String?)
    class Kuaishou(val appId: String?, val name: String?)
    class Toutiao(val appId: String?)
}
