package com.bytedance.ttgame.tob.common.host.api.config

import com.google.gson.annotations.SerializedName

/**
 * The host's settings, read from assets/config.json.
 */
class HostConfig {
    @SerializedName("app_id")
    var appId: String = ""

    /** 100 when config.json sets no union_mode. */
    @SerializedName("union_mode")
    var unionMode: Int = 100

    @SerializedName("osdk_type")
    var osdkType: String? = null

    /** The integrated components, joined by "_". */
    @SerializedName("components")
    var components: String? = null

    @SerializedName("channel")
    var channel: String? = null

    /** Base URL of the host's servers. */
    @SerializedName("server_url")
    var serverUrl: String = ""

    @SerializedName("skip_module_check")
    var skipModuleCheck: Boolean = false

    @SerializedName("screen_orientation")
    var screenOrientation: Any? = null

    @SerializedName("osdk_pkg_type")
    var osdkPkgType: Int? = null

    @SerializedName("debug_mode")
    var debugMode: Boolean? = null

    @SerializedName("data_check")
    var dataCheck: Boolean = false
}
