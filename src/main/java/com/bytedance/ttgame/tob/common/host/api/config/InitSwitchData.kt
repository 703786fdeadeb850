package com.bytedance.ttgame.tob.common.host.api.config

import com.google.gson.annotations.SerializedName

/**
 * The init switches from the server; dataSource: 1 from the network, 2 from the cache, -1 not
 * requested.
 */
data class InitSwitchData(
    @SerializedName("data_link_status") private val dataLinkStatus: Int = 0,
    @SerializedName("only_data_check_status_open") private val onlyDataCheckStatusOpen: Boolean? = null,
    @SerializedName("osdk_status_get_from_config") private val osdkStatusGetFromConfig: Boolean? = null,
    @SerializedName("data_link_status_get_from_config") private val dataLinkStatusGetFromConfig: Boolean? = null,
    val dataSource: Int = 0,
) {
    fun getDataLinkStatus() = dataLinkStatus
    fun getOnlyDataCheckStatusOpen() = onlyDataCheckStatusOpen
    fun getOsdkStatusGetFromConfig() = osdkStatusGetFromConfig
    fun getDataLinkStatusGetFromConfig() = dataLinkStatusGetFromConfig
    fun getDataFrom() = dataSource
}
