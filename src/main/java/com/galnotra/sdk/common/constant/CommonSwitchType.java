package com.galnotra.sdk.common.constant;

/**
 * The SDK's common switches.
 */
public enum CommonSwitchType {
    TYPE_DEBUG
}
