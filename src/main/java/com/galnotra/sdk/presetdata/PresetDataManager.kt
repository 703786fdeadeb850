package com.galnotra.sdk.presetdata

import com.galnotra.sdk.base.config.SDKConfig

/**
 * The log values preset in the settings ("presetData", by type name) for the web pages' logs.
 */
object PresetDataManager {
    fun getPresetData(type: LLHLogPresetDataType): Map<String, Any> =
        SDKConfig.getConfigParams().presetData?.get(type.name).orEmpty()
}
