package com.galnotra.sdk.logalihelper.contant

/**
 * The SDK's SLS loggers; each goes to its own log store.
 */
enum class LogType(val logStore: String) {
    LOGGER_SDK("sdk"),
    LOGGER_GAME("game"),
    LOGGER_SDK_DEBUG("sdk_debug"),
    LOGGER_GAME_DEBUG("game_debug"),
}
