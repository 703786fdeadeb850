/*
 * Gson-bound switch holder. Every field is private and read through explicit getX methods. Because
 * every constructor parameter has a default, Kotlin also emits a no-argument constructor, which
 * lets Gson keep those defaults for keys the JSON lacks.
 */
package com.bytedance.ttgame.tob.common.host.api.config

import com.google.gson.annotations.SerializedName

/**
 * The init switches the server hands out. dataSource tells where they came from: 1 network,
 * 2 cache, -1 not requested, 0 defaults.
 */
data class InitSwitchData(
    @SerializedName("data_link_status") private val dataLinkStatus: Int = 0,
    @SerializedName("only_data_check_status_open") private val onlyDataCheckStatusOpen: Boolean? = null,
    @SerializedName("osdk_status_get_from_config") private val osdkStatusGetFromConfig: Boolean? = null,
    @SerializedName("data_link_status_get_from_config") private val dataLinkStatusGetFromConfig: Boolean? = null,
    private val dataSource: Int = 0,
) {
    fun getDataLinkStatus(): Int = dataLinkStatus
    fun getOnlyDataCheckStatusOpen(): Boolean? = onlyDataCheckStatusOpen
    fun getOsdkStatusGetFromConfig(): Boolean? = osdkStatusGetFromConfig
    fun getDataLinkStatusGetFromConfig(): Boolean? = dataLinkStatusGetFromConfig
    /**
     * dataSource has no SerializedName, so Gson matches it by field name; its getter is named
     * getDataFrom.
     */
    fun getDataFrom(): Int = dataSource
}
