package com.galnotra.sdk.base.adapi

/**
 * What the host tells the AdKit reporters about the package's ad channels.
 */
interface AdParamsProvider {
    val isLogDebug: Boolean

    fun isChannelFiltered(channel: String): Boolean

    fun saveChannelInfo(channel: String?)
}
