package com.galnotra.sdk.base.strategy.minipro

/**
 * A WeChat mini-program to open: its original id ([userName]), the page [path], its [type]
 * ("0" release, "1" test, "2" preview) and [channelInfo], handed to it as extra data.
 */
class MiniProReq @JvmOverloads constructor(
    val userName: String?,
    val path: String?,
    val type: String?,
    val channelInfo: String? = null
)
