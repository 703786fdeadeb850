package com.galnotra.sdk.logalihelper.contant;

public enum LogType {
    LOGGER_SDK_DEBUG, LOGGER_GAME_DEBUG
}
