package com.galnotra.sdk.gamekit.share;

/**
 * What a share carries.
 */
public enum ParkShareType {
    PHOTO,
    TEXT,
    VIDEO,
    LINK,
    PHOTO_AND_TEXT
}
