package com.galnotra.sdk.base.lifecycle;

/**
 * The third-party app that brought the game to the front.
 */
public enum LaunchFrom {
    WX
}
