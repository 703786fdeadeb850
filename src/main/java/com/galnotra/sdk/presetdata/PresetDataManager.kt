package com.galnotra.sdk.presetdata

/**
 * The log values preset for the web pages' logs (the reports area fills them in).
 */
object PresetDataManager {
    fun getPresetData(type: LLHLogPresetDataType): Map<String, Any> = emptyMap()
}
