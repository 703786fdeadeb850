/*
 * Keys into the settings' presetData map; PresetDataManager looks each one up by its constant
 * name.
 */
package com.galnotra.sdk.presetdata

enum class LLHLogPresetDataType { ACCOUNT, PAY, SLS_TAG, SLS_COMMON }
